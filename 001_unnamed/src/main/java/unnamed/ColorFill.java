/*
 * Solid background whose colour can be swapped by onResize and reset by onShow to the colour given
 * to the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorFill extends StyleBackground {
    public int color;
    private int defaultColor;

    public ColorFill(int color) {
        this.defaultColor = color;
        this.color = color;
        this.defaultColor = color;
    }

    public final void onResize(int color, int rectHeight) {
        this.color = color;
    }
    
    public final void onShow() {
        this.color = this.defaultColor;
    }

    public final void paint(int x, int y, int rectWidth, int rectHeight, Graphics g) {
        g.setColor(this.color);
        // The extra pixel on each side makes the fill cover the rectangle's far edges inclusively.
        g.fillRect(x, y, rectWidth + 1, rectHeight + 1);
    }

}
