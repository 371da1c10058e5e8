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
        this.x = ctx.cursorX;
        this.y = ctx.cursorY;
        // The context's x and scroll lock change only while the children are laid out and are
        // restored afterwards, so items laid out after this container keep the original indent.
        int savedScrollLock = ctx.leftX;
        ctx.cursorX += 7;
        ctx.leftX = ctx.cursorX;
        super.layout(ctx);
        this.width = this.getBoundsWidth();
        this.height = this.getBoundsHeight();
        ctx.cursorX = this.x;
        ctx.leftX = savedScrollLock;
        // The container registers itself only after its width and height are known; the context's
        // y is then recomputed.
        ctx.layoutItem(this);
        ctx.cursorY = ctx.getRowY();
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(this.x, this.y, 4, 4);
        super.paint(g);
    }
}
