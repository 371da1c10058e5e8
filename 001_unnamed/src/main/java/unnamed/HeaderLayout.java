/*
 * Lays out a header indented by 10 pixels, below a gap of the font height plus 3. It records its
 * bounds after the base layout and leaves the compositor's inset at 5, whatever it was before.
 */
package unnamed;

public final class HeaderLayout extends BaseItem {
    public HeaderLayout(final BaseItem next) {
        super(next);
    }

    public final void layout(FlowPanel compositor) {
        compositor.inset = 5;
        compositor.leftX = compositor.inset;
        compositor.cursorY = compositor.cursorY + 3 + this.font.getHeight();
        compositor.inset += 5;
        compositor.leftX = compositor.inset;
        this.x = compositor.leftX;
        this.y = compositor.cursorY;
        
        super.layout(compositor);
        
        this.width = this.getBoundsWidth();
        this.height = this.getBoundsHeight();
        compositor.inset -= 5;
    }
}
