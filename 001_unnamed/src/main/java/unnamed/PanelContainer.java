/*
 * Group container that lays out its children 7 pixels to the right of the current view position
 * and then takes its size from their extent. It marks its top-left corner with a black 4 by 4
 * square before painting the children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PanelContainer extends BaseItem {

    public PanelContainer(BaseItem copySource) {
        super(copySource);
    }

    public final void layout(FlowPanel ctx) {
        this.x = ctx.viewX;
        this.y = ctx.viewY;
        // The context's x and scroll lock change only while the children are laid out and are
        // restored afterwards, so items laid out after this container keep the original indent.
        int savedScrollLock = ctx.scrollLock;
        ctx.viewX += 7;
        ctx.scrollLock = ctx.viewX;
        super.layout(ctx);
        this.width = this.getBoundsWidth();
        this.height = this.getBoundsHeight();
        ctx.viewX = this.x;
        ctx.scrollLock = savedScrollLock;
        // The container registers itself only after its width and height are known; the context's
        // y is then recomputed.
        ctx.layoutItem(this);
        ctx.viewY = ctx.computeViewY();
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(this.x, this.y, 4, 4);
        super.paint(g);
    }
}
