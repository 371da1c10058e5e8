/*
 * Paints a filled rectangle with a border index pixels thick, and keeps the constructor colours so
 * onShow can undo a change made through onResize.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderBox extends StyleBackground {
    public int colorFill;
    public int colorBorder;
    private int defaultFill;
    private int defaultBorder;

    public BorderBox(int fill, int border, int idx) {
        colorFill = fill;
        colorBorder = border;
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
        // One pixel larger than the border, because drawRect covers width+1 by height+1 pixels.
        g.fillRect(x, y, width + 1, height + 1);
        g.setColor(colorBorder);
        g.drawRect(x, y, width, height);
        if (index > 1) {
            // Index 3 draws insets 0, 2 and 1, giving a three-pixel border; index 0 or 1 draws
            // only the outer rectangle.
            for (int i = index - 1; i > 0; i--) {
                g.drawRect(x + i, y + i, width - i * 2, height - i * 2);
            }
        }
    }
}
