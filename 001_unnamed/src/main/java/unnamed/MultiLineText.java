/*
 * Draws a block of word-wrapped text, white and centered, on an accent-colored background that
 * fills the full view width. getHeight and paintContent both call layoutLines first, which caches
 * the wrapping, so lines is filled for the current width before either reads it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MultiLineText extends Item {

    private static final Font font;
    private static final int lineHeight;

    static {
        font = Font.getFont(
        Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
    }

    private String text;
    private int cachedWidth;
    private String[] lines;

    public MultiLineText(final String text) {
        this(text, null);
    }

    private MultiLineText(final String text, final WidgetModel model) {
        super(null, null);
        this.text = text;
        this.focusable = true;
    }

    public final int getHeight(final int viewWidth) {
        layoutLines(viewWidth);
        // Four 8-pixel pads plus one line height per wrapped line: a 16-pixel font wrapped to 3
        // lines gives 32 + 48 = 80.
        return 8 + 8 + (lineHeight * lines.length) + 8 + 8;
    }

    /**
     * Uses the full available width.
     */
    public final int getWidth(final int viewWidth) {
        return viewWidth;
    }

    protected final void paintContent(Graphics c,
            final int width, final boolean focused) {

        layoutLines(width);

        int h = getHeight(width);
        int dh = lineHeight * lines.length;
        c.setColor(DisplaySettings.getAccentColor());
        c.fillRect(x, y, width, getHeight(width));
        // Draw multi line text.
        c.setColor(0x00ffffff);
        c.setFont(font);
        int cx = this.x + (width >> 1);
        // Centers the text vertically: with h = 80 and dh = 48, the first line starts 16 pixels
        // below the top.
        int cy = this.y + ((h - dh) >> 1);

        for (int i = 0; i < lines.length; i++) {
            c.drawString(lines[i], cx, cy + (i * lineHeight),
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void layoutLines(final int w) {

        // Re-wraps only on first use or after the width changes.
        if ((cachedWidth != w) || (lines == null)) {
            // Re-wrap the text for the new width.
            lines = CanvasHelper.getInstance().wrapText(text, w, font);
        }

        cachedWidth = w;
    }

    public static Font getFont() {
        return font;
    }
}
