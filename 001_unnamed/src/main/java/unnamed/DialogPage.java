/*
 * A popup form whose body is a list of items (screenManager) instead of a text: the title on top,
 * the items below each other across the popup, and the commands given by setChildren as its soft
 * keys. A key goes to the selected item first, then to the form; the selected item's own command
 * (a check box's Ein/Aus) is the form's default command, which FIRE runs.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class DialogPage extends MenuItem implements Updatable {

    public final FormItemList screenManager;

    private Command itemCommand;

    public DialogPage(DialogTitle title, Picture icon, WidgetModel style) {
        super(title, null, icon, null, null, style);
        screenManager = new FormItemList(null, style);
        // an item changed by its command from the soft keys (a check box ticked) asks for a repaint here
        screenManager.listener = this;
    }

    public final void setChildren(ChildItem[] children) {
        addChildren(children);
    }

    /**
     * @return the height of the items, at most the height the popup can show
     */
    protected final int getVisibleHeight() {
        screenManager.updateLayout();
        int height = 0;
        for (int i = 0; i < screenManager.cache.length; i++) {
            height += screenManager.cache[i];
        }
        return Math.min(height, getViewportHeight());
    }

    protected final int getMaxLineWidth() {
        return getAvailableWidth();
    }

    protected final int getPreferredWidth() {
        return getAvailableWidth();
    }

    protected final void paintText(Graphics g, int x, int y, int w, int h) {
        g.translate(x, y);
        screenManager.paint(g);
        g.translate(-x, -y);
    }

    public final boolean acceptKeyPress(int key) {
        boolean handled = screenManager.handleKey(key) || super.acceptKeyPress(key);
        refresh();
        return handled;
    }

    public final void refresh() {
        // the soft keys take FIRE before the form, so the selected item's command is offered there
        removeCommand(itemCommand);
        Item item = screenManager.getItem(screenManager.selectedIndex);
        itemCommand = item != null ? item.getDefaultCommand() : null;
        setCommandEnabled(itemCommand, true);
        AppCanvas.refresh();
    }
}
