package unnamed;

public final class WrapContainer extends BaseItem {
    public WrapContainer(final BaseItem parent) {
        super(parent);
    }

    public final void layout(final FlowPanel context) {
        x = context.cursorX;
        y = context.cursorY;

        context.leftMargin = context.cursorX;
        super.layout(context);

        context.leftMargin = x;
        width = getContentWidth();
        height = getContentHeight();
        context.cursorX = x;
        context.add(this);
        context.cursorY = context.lineBottom();
    }
}
