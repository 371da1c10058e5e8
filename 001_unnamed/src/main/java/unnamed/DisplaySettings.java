/*
 * Static store of display settings: colors, a text style and a font size, each with a built-in
 * default. load copies values from a WidgetModel, taking the background from the model's state and
 * the others from integer keys only when a key is present, so absent keys keep what an earlier
 * load or the default left. The getters return the current values; every screen reads the same
 * shared copy.
 */
package unnamed;

public final class DisplaySettings {

    private static final String KEY_PREFIX = null;

    public static final int[] DEFAULT_KEYS = StringSplitter.parseInts(StringSplitter.split(null, ","));

    private static final String KEY_PREFIX_2 = null;

    public static final int[] DEFAULT_CODES = StringSplitter.parseInts(StringSplitter.split(null, ","));

    private static final String KEY_PREFIX_3 = null;

    public static final int[] DEFAULT_MAP = StringSplitter.parseInts(StringSplitter.split(null, ","));

    /**
     * Public, so besides load from key 49 any code may change it directly.
     */
    public static int fontSize = 5;

    private static int backgroundColor = 16777215;

    private static int textStyle = 0;

    private static int borderColor = 16777215;

    private static int selectionColor = 16777215;

    private static int titleColor = 2112873;

    private static int highlightColor = 4881608;

    /**
     * headerColor, footerColor, disabledColor and accentColor are never assigned in this class, so
     * their getters return these starting values.
     */
    private static int headerColor = 15592941;

    private static int footerColor = 14803425;

    private static int disabledColor = 8947848;

    private static int shadowColor = 0;

    private static int scrollColor = 16768131;

    private static int linkColor = 6250594;

    private static int visitedColor = 0;

    private static int accentColor = 7574043;

    /**
     * Keys to fields: 26 text style, 40 selection, 61 border, 74 title, 54 highlight, 49 font
     * size, 32 scroll, 70 link, 31 visited. Calling load with a model lacking all of these changes
     * only the background.
     */
    public static void load(WidgetModel model) {
        // The background is the only value replaced unconditionally.
        backgroundColor = model.state;
        Integer value73;
        if ((value73 = model.getInteger(73)) != null) {
            value73.intValue();
        }
        Integer textStyleValue;
        if ((textStyleValue = model.getInteger(26)) != null) {
            // Each value is unboxed only after its null check, so a missing key cannot raise a
            // NullPointerException.
            textStyle = textStyleValue;
        }
        Integer selectionColorValue;
        if ((selectionColorValue = model.getInteger(40)) != null) {
            selectionColor = selectionColorValue;
        }
        Integer borderColorValue;
        if ((borderColorValue = model.getInteger(61)) != null) {
            borderColor = borderColorValue;
        }
        Integer value60;
        if ((value60 = model.getInteger(60)) != null) {
            value60.intValue();
        }
        Integer titleColorValue;
        if ((titleColorValue = model.getInteger(74)) != null) {
            titleColor = titleColorValue;
        }
        Integer highlightColorValue;
        if ((highlightColorValue = model.getInteger(54)) != null) {
            highlightColor = highlightColorValue;
        }
        Integer value25;
        if ((value25 = model.getInteger(25)) != null) {
            value25.intValue();
        }
        Integer value55;
        if ((value55 = model.getInteger(55)) != null) {
            value55.intValue();
        }
        Integer fontSizeValue;
        if ((fontSizeValue = model.getInteger(49)) != null) {
            fontSize = fontSizeValue;
        }
        Integer value28;
        if ((value28 = model.getInteger(28)) != null) {
            value28.intValue();
        }
        Integer value77;
        if ((value77 = model.getInteger(77)) != null) {
            value77.intValue();
        }
        Integer scrollColorValue;
        if ((scrollColorValue = model.getInteger(32)) != null) {
            scrollColor = scrollColorValue;
        }
        Integer value1;
        if ((value1 = model.getInteger(1)) != null) {
            value1.intValue();
        }
        Integer value27;
        if ((value27 = model.getInteger(27)) != null) {
            value27.intValue();
        }
        Integer value2;
        if ((value2 = model.getInteger(2)) != null) {
            value2.intValue();
        }
        Integer linkColorValue;
        if ((linkColorValue = model.getInteger(70)) != null) {
            linkColor = linkColorValue;
        }
        Integer visitedColorValue;
        if ((visitedColorValue = model.getInteger(31)) != null) {
            visitedColor = visitedColorValue;
        }
        Integer value72;
        if ((value72 = model.getInteger(72)) != null) {
            value72.intValue();
        }
        Integer value65;
        if ((value65 = model.getInteger(65)) != null) {
            value65.intValue();
        }
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static int getTextStyle() {
        return textStyle;
    }

    public static int getBorderColor() {
        return borderColor;
    }

    public static int getSelectionColor() {
        return selectionColor;
    }

    public static int getTitleColor() {
        return titleColor;
    }

    public static int getHighlightColor() {
        return highlightColor;
    }

    public static int getScrollColor() {
        return scrollColor;
    }

    /**
     * Returns the constant 0 regardless of any loaded settings.
     */
    public static int getZero() {
        return 0;
    }

    public static final int getLinkColor() {
        return linkColor;
    }

    public static final int getVisitedColor() {
        return visitedColor;
    }

    public static final int getDisabledColor() {
        return disabledColor;
    }

    public static int getHeaderColor() {
        return headerColor;
    }

    public static int getFooterColor() {
        return footerColor;
    }

    public static int getAccentColor() {
        return accentColor;
    }
}
