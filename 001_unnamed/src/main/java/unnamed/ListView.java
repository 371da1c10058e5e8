package unnamed;

public final class ListView extends GridScreen {
    
    private final MenuScreen2 owner;
    
    public ListView(final MenuScreen2 owner,
            final Widget2 widget, final WidgetModel model) {
        super(widget, model);
        this.owner = owner;
        owner.listener = model;
    }
    
    /**
     * Type 8 sends the close command of the owner.
     */
    public final boolean handlePointer(int index, int type) {
        if (type == 8) {
            owner.commandAction(MenuScreen2.getCloseCommand(owner),
                    AppCanvas.canvas);
            return true;
        }
        return super.handlePointer(index, type);
    }
    
    public final int computeColumns() {
        return canvasView.getCount();
    }
}
