package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The markup the in-app browser understands: input types, fonts, CSS property and value names
 * with the values they stand for, and colour parsing. A name matches when the text ends with it
 * (CharBuffer.lastIndexOfAny), so later names win over earlier ones they end with.
 */
final class HtmlConstants {

    /** input type: 0 text, 1 phone number, 2 number, 3 digits, 4 submit, 5 check box, 6 hidden, 7 password. */
    static final String[] INPUT_TYPES = {
        "text", "tel", "number", "digits", "submit", "checkbox", "hidden", "password"
    };

    static final Font SMALL_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static final Font HEADING_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    static final Font BOLD_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    static final Font SMALL_BOLD_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static final String[] FONT_FACES = {"system", "monospace", "proportional"};

    static final int[] FACE_FLAGS = {Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL};

    static final String[] SIZE_NAMES = {"medium", "small", "large"};

    static final int[] SIZE_VALUES = {Font.SIZE_MEDIUM, Font.SIZE_SMALL, Font.SIZE_LARGE};

    static final String[] STYLE_NAMES = {"normal", "bold", "italic", "underline"};

    static final int[] STYLE_VALUES = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC, Font.STYLE_UNDERLINED};

    /** CSS properties: 0 font-size, 1 font-weight, 2 font-style, 3 color, 4 background-color, 5 text-align. */
    static final String[] STYLE_PROPERTIES = {
        "font-size", "font-weight", "font-style", "color", "background-color", "text-align"
    };

    static final String[] ALIGN_NAMES = {"left", "center", "right"};

    static final int[] ALIGN_VALUES = {0, 1, 2};

    private static final String[] COLOR_NAMES = {
        "black", "white", "red", "green", "blue", "yellow", "gray", "grey", "navy", "maroon", "orange"
    };

    private static final int[] COLOR_VALUES = {
        0x000000, 0xffffff, 0xff0000, 0x008000, 0x0000ff, 0xffff00, 0x808080, 0x808080, 0x000080,
        0x800000, 0xffa500
    };

    private HtmlConstants() {
    }

    /**
     * The value of the name the text ends with; the first value when there is no text or no name
     * matches.
     */
    static int lookupValue(CharBuffer text, String[] names, int[] values) {
        if (text == null) {
            return values[0];
        }
        int i = text.lastIndexOfAny(names);
        return i >= 0 ? values[i] : values[0];
    }

    /**
     * A colour written as #rrggbb, #rgb or by name, as 0RGB; -1 when there is none or it cannot be
     * read.
     */
    static int parseColor(CharBuffer text) {
        if (text == null) {
            return -1;
        }
        String s = text.toString().trim().toLowerCase();
        if (s.startsWith("#")) {
            s = s.substring(1);
            if (s.length() == 3) {
                StringBuffer full = new StringBuffer(6);
                for (int i = 0; i < 3; i++) {
                    full.append(s.charAt(i)).append(s.charAt(i));
                }
                s = full.toString();
            }
            if (s.length() != 6) {
                return -1;
            }
            try {
                return Integer.parseInt(s, 16);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(s)) {
                return COLOR_VALUES[i];
            }
        }
        return -1;
    }
}
