/*
 * Non-focusable divider with an opaque background, a fixed height of 5 and the full width it is
 * offered. It paints three one-pixel horizontal lines in its top, middle and bottom colours.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Generic list divider.
public class DividerItem extends Item {

    int topColor;
    int bottomColor;
    int middleColor;

    public DividerItem() {
        this(null);
    }

    public DividerItem(WidgetModel model) {
        super(null, model);
        boolean opaqueFlag = true;
        DividerItem self = this;
        drawBackground = opaqueFlag;
        focusable = false;
        WidgetModel attrs = model;
        DividerItem item = this;
        // These defaults stay unless the model supplies attribute 61 for the top colour or 54 for
        // the bottom colour; the middle colour has no override.
        topColor = 15527148;
        item.middleColor = 14737632;
        item.bottomColor = 16448250;

        if (attrs != null) {
            Integer topColorOverride;
            if ((topColorOverride = attrs.getInteger(61)) != null)
                item.topColor = topColorOverride;

            Integer bottomColorOverride1;
            if ((bottomColorOverride1 = attrs.getInteger(54)) != null)
                item.bottomColor = bottomColorOverride1;
        }
    }

    public int getHeight(int width) {
        return 5;
    }

    public int getWidth(int width) {
        return width;
    }

    protected void paintContent(Graphics graphics, int lineWidth, boolean vertical) {
        DividerItem self = this;
        int left = this.x;
        DividerItem item = this;
        int right = this.x + lineWidth;
        DividerItem divider = this;
        // The lines fill rows y+1 to y+3, inside the 5-pixel height, and run from x to
        // x+lineWidth.
        int top = this.y + 1;
        graphics.setColor(topColor);
        graphics.drawLine(left, top, right, top);
        graphics.setColor(middleColor);
        graphics.drawLine(left, top + 1, right, top + 1);
        graphics.setColor(bottomColor);
        graphics.drawLine(left, top + 2, right, top + 2);
    }

}
