/*
 * Adapts the bitmap font in /mapfont.bmf to TextPainter: getCount returns its line height, indexOf
 * a string's pixel width, and drawText ignores textHeight. The font fields are static, so each
 * construction reloads the font for every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MapFontRenderer implements TextPainter {
    private static BitmapFont font;
    private static int        fontHeight;

    MapFontRenderer() {
        font = BitmapFont.getFont("/mapfont.bmf");
        fontHeight = font.getHeight();
    }

    public final int getCount() {
        return fontHeight;
    }

    public final void drawText(Graphics g, String s, int x, int y, int textHeight, int color) {
        font.drawString(g, s, x, y, color);
    }

    public final int indexOf(String text) {
        return font.getStringWidth(text);
    }
}
