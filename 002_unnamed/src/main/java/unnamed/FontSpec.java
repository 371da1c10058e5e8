package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text font drawn from the bitmap font named by the JAD (Font-Name, Font-Ranges, Font-Size):
 * glyphs come from the image "/<name>.png" and its metrics from "/<name>.dat" (FontImage). The
 * bold styles draw each glyph twice, one pixel apart.
 */
public final class FontSpec extends FontFace {
    public static String fontName;
    public static String fontRanges;
    public static String fontSize;

    private static FontImage image;

    private final boolean bold;

    /**
     * @param plain 1 for the plain style, 0 for bold
     * @param size size index (0 small, 1 medium, 2 large, 3 the fallback size); the JAD names one
     *        bitmap font, which serves every size
     */
    public FontSpec(byte plain, byte size) {
        this.bold = plain == 0;
        if (image == null) {
            image = new FontImage(new StringBuffer().append('/').append(fontName).append(".png").toString());
        }
        spacing = image.glyphHeight + 1;
        name = fontName;
    }

    /** the character itself when the bitmap font has a glyph for it, else null */
    public final Object getGlyph(char c) {
        return image.hasGlyph(c) ? new Character(c) : null;
    }

    public final int getLineHeight() {
        return image.ascent;
    }

    public final int getCharWidth(char c) {
        int w = image.charWidth(c);
        return bold && w > 0 ? w + 1 : w;
    }

    public final int charsWidthRange(char[] chars, int from, int length) {
        int w = 0;
        for (int i = from; i < from + length; i++) {
            w += getCharWidth(chars[i]);
        }
        return w;
    }

    public final int measureChars(char[] chars) {
        return charsWidthRange(chars, 0, chars.length);
    }

    public final int stringWidth(String s) {
        return measureChars(s.toCharArray());
    }

    public final void drawString(String s, Graphics g, int x, int y, int anchor) {
        char[] chars = s.toCharArray();
        drawRun(chars, 0, chars.length, g, x, y, anchor);
    }

    public final void drawChar(char c, Graphics g, int x, int y, int anchor) {
        drawRun(new char[] { c }, 0, 1, g, x, y, anchor);
    }

    public final void drawChars(char[] chars, Graphics g, int x, int y, int anchor) {
        if (chars != null) {
            drawRun(chars, 0, chars.length, g, x, y, anchor);
        }
    }

    public final void drawCharsClipped(char[] chars, Graphics g, int offset, int len, int x, int y, int anchor) {
        if (chars != null) {
            drawRun(chars, offset, len, g, x, y, anchor);
        }
    }

    private void drawRun(char[] chars, int from, int len, Graphics g, int x, int y, int anchor) {
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
            int w = charsWidthRange(chars, from, len);
            x -= (anchor & Graphics.HCENTER) != 0 ? w >> 1 : w;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= image.glyphHeight;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= image.ascent;
        }
        int clipX = g.getClipX();
        int clipRight = clipX + g.getClipWidth();
        for (int i = from; i < from + len; i++) {
            char c = chars[i];
            int w = getCharWidth(c);
            int row = image.getGlyphRow(c);
            if (row >= 0 && x + w > clipX && x < clipRight) {
                int gw = Math.min(image.charWidth(c), image.fontImage.getWidth());
                g.drawRegion(image.fontImage, 0, row * image.glyphHeight, gw, image.glyphHeight, 0, x, y,
                        Graphics.TOP | Graphics.LEFT);
                if (bold) {
                    g.drawRegion(image.fontImage, 0, row * image.glyphHeight, gw, image.glyphHeight, 0, x + 1, y,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            x += w;
        }
    }
}
