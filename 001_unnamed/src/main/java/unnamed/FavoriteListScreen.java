/*
 * Shows favourite entries as icon rows in one list widget and maps the base screen's hooks onto
 * it: the title, selection, command enabling and activation all go to list. addItem gives each row
 * a first command chosen from the context's previous state, plus a fixed set of further commands.
 * addLine adds a message row with fewer commands. The icon is static and shared by all instances,
 * and it stays null until updateIcon first runs, so updateIcon should run before addItem.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class FavoriteListScreen extends BaseMenuScreen implements KeyHandler {
    private static Image  favoriteIcon;
    private CommandMenu2 list = new SeparatorRenderer(new FormTitle(
            resources.get((short) 25)), Styles.selectedItemStyle);

    public FavoriteListScreen() {
        list.setItemListener(this);
    }

    protected final void updateIcon(boolean extended) {
        // extended picks the _ext image; the choice applies to rows added after this call.
        if (extended) {
            favoriteIcon = LaneImageFactory.loadImage("/favolistitem_ext.png");
        } else {
            favoriteIcon = LaneImageFactory.loadImage("/favolistitem.png");
        }
    }

    public final boolean canShowMenu() {
        return list.model.getItemCount() > 0;
    }

    protected final void addItem(String title, String desc) {
        LabelItem item = null;
        // A previous state other than 0 makes selectCommand the row's first command; state 0 uses
        // backCommand instead.
        if (context.getPreviousState() != 0) {
            item =
                    new LabelItem(selectCommand, favoriteIcon, title, desc,
                            Styles.switchStyle);
        } else {
            item =
                    new LabelItem(backCommand, favoriteIcon, title, desc,
                            Styles.switchStyle);
        }
        context.getPreviousState();
        item.addCommand(mapCommand);
        item.addCommand(settingsCommand);
        // menuCommand is offered only when the current list is editable.
        if (currentList.editable) {
            item.addCommand(menuCommand);
        }
        item.addCommand(helpCommand);
        item.addCommand(addCommand);
        item.addCommand(searchCommand);
        item.addCommand(exitCommand);
        list.addItem(item, false);
    }

    public final void onDisplay(Display display) {
        list.setDisplay(display);
    }

    protected final void setTitle(String title) {
        list.setAlertText(title);
    }

    protected final int selectedIndex() {
        return list.getCurrentIndex();
    }

    protected final boolean isEnabled() {
        return list.getCurrentIndex() != -1;
    }

    public final boolean needsData() {
        return true;
    }

    /**
     * addMenuCommand disables c in the list and setMenuCommand enables it, ignoring main;
     * applyMenu clears every list command.
     */
    protected final void addMenuCommand(Command c) {
        list.setCommandEnabled(c, false);
    }

    protected final void setMenuCommand(Command c, boolean main) {
        list.setCommandEnabled(c, true);
    }

    protected final void applyMenu() {
        list.clearCommands();
    }

    public final boolean handleKey(int key, int type) {
        // Key code -8 goes back and is reported as handled; every other key returns false so
        // another handler can take it.
        if (key == -8) {
            goBackAction();
            return true;
        }
        return false;
    }

    protected final void onBackPressed() {
        list.activate();
    }

    protected final void onExit() {
        list.resetSelection();
    }

    protected final void addLine(String message) {
        LabelItem item =
                new LabelItem(selectCommand, LaneImageFactory
                        .loadImage("/favolistitem_ext.png"), message, null,
                        Styles.switchStyle);
        item.addCommand(addCommand);
        item.addCommand(searchCommand);
        item.addCommand(exitCommand);
        list.addItem(item, false);
    }
}
