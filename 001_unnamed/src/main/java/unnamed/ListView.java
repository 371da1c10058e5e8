package unnamed;

import javax.microedition.lcdui.Display;

public final class ListView extends GridScreen {
    
    private final SearchAreaListScreen owner;
    
    public ListView(final SearchAreaListScreen owner,
            final TitleBar widget, final WidgetModel model) {
        super(widget, model);
        this.owner = owner;
        owner.listener = model;
    }
    
    /**
     * Type 8 sends the close command of the owner.
     */
    public final boolean handlePointer(int index, int type) {
        if (type == 8) {
            owner.commandAction(SearchAreaListScreen.getCloseCommand(owner),
                    AppCanvas.canvas);
            return true;
        }
        return super.handlePointer(index, type);
    }
    
    public final int computeColumns() {
        return canvasView.getSelectedIndex();
    }

    /** Draws the list in the given style (the one it was made with). */
    public final void setListener(WidgetModel model) {
        setCurrentItem(model);
    }

    public final void show(Display display) {
        setDisplay(display);
    }

    public final void addStyledItem(IconItem item, WidgetModel style) {
        addItemWithOwner(item, style);
    }

    public final void appendItem(WrappedTextLabel label) {
        addItem(label);
    }

    /** Shows the text above the list (the title of the reply's slot). */
    public final void showWarning(String text) {
        setAlertText(text);
    }
}
