package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Background of a style: a filled rectangle with rounded corners and an outline that is index
 * pixels thick, like BorderBox with the corner arcs given.
 */
public final class RoundedBox extends StyleBackground {
    public int colorFill;
    public int colorBorder;
    private final int arcWidth;
    private final int arcHeight;
    private final int defaultFill;
    private final int defaultBorder;

    public RoundedBox(int fill, int arcWidth, int arcHeight, int border, int idx) {
        colorFill = fill;
        colorBorder = border;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        index = idx;
        defaultFill = fill;
        defaultBorder = border;
    }

    public final void onResize(int fill, int border) {
        colorFill = fill;
        colorBorder = border;
    }

    public final void onShow() {
        colorFill = defaultFill;
        colorBorder = defaultBorder;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        g.setColor(colorFill);
        g.fillRoundRect(x, y, width + 1, height + 1, arcWidth, arcHeight);
        g.setColor(colorBorder);
        for (int i = 0; i < index; i++) {
            g.drawRoundRect(x + i, y + i, width - i * 2, height - i * 2, arcWidth, arcHeight);
        }
    }
}
