/*
 * A layout item placed at the panel's current view position. After its base layout it takes its
 * size from its bounds and moves the panel's cursor past itself. It paints as a rectangle filled
 * with its color, under whatever the base class draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FilledRectItem extends BaseItem {
    public FilledRectItem(BaseItem parent) {
        super(parent);
    }

    public final void layout(FlowPanel vp) {
        x = vp.cursorX;
        y = vp.cursorY;
        // leftX gets the old cursorX and cursorX moves on by one only while the base layout runs.
        // Example: starting at cursorX 10 with width 30, the base layout sees leftX 10 and
        // cursorX 11, and afterwards cursorX is 40.
        vp.leftX = vp.cursorX++;
        super.layout(vp);

        vp.leftX = x;
        width = getBoundsWidth();
        height = getBoundsHeight();
        vp.cursorX = x + width;
        vp.layoutItem(this);
    }

    public void paint(Graphics g) {
        // Filled first so the base class draws on top of the background.
        g.setColor(getColor());
        g.fillRect(x, y, width, height);
        super.paint(g);
    }
}
