package unnamed;

public final class HeaderLayout extends BaseItem {
    public HeaderLayout(final BaseItem next) {
        super(next);
    }

    public final void layout(FlowPanel compositor) {
        compositor.inset = 5;
        compositor.left = compositor.inset;
        compositor.top = compositor.top + 3 + this.font.getHeight();
        compositor.inset += 5;
        compositor.left = compositor.inset;
        this.x = compositor.left;
        this.y = compositor.top;
        
        super.layout(compositor);
        
        this.width = this.getPreferredWidth();
        this.height = this.getPreferredHeight();
        compositor.inset -= 5;
    }
}
