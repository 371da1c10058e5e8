package unnamed;

public final class WrapContainer extends BaseItem {
    public WrapContainer(final BaseItem parent) {
        super(parent);
    }

    public final void layout(final FlowPanel context) {
        x = context.cursorX;
        y = context.cursorY;

        context.leftX = context.cursorX;
        super.layout(context);

        context.leftX = x;
        width = getBoundsWidth();
        height = getBoundsHeight();
        context.cursorX = x;
        context.add(this);
        context.cursorY = context.getRowY();
    }
}
