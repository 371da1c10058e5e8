package unnamed;

import javax.microedition.lcdui.Graphics;

final class MapFontRenderer implements TextPainter {
    private static BitmapFont font;
    private static int        fontHeight;

    MapFontRenderer() {
        font = BitmapFont.load("/mapfont.bmf");
        fontHeight = font.height();
    }

    public final int getCount() {
        return fontHeight;
    }

    public final void drawText(Graphics g, String s, int x, int y, int textHeight, int color) {
        font.drawText(g, s, x, y, color);
    }

    public final int indexOf(String text) {
        return font.indexOf(text);
    }
}
