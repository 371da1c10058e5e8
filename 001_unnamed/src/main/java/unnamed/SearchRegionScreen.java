/*
 * Screen 36 (title 664): the places to search in (SelectableMenu). Its first row (457) opens the
 * entry of a new name (32), the regions used recently follow, then the regions the server offers;
 * picking one makes it the selected region and goes back to the search form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class SearchRegionScreen extends SelectableMenu implements CommandListener {

    private final CommandMenu2 menu;

    private final Command selectCommand;

    private final Command backCommand;

    public SearchRegionScreen() {
        menu = new CommandMenu2(new FormTitle(resources.get((short) 664)), Styles.listItemStyle);
        selectCommand = new ListenerCommand(Labels.selectCommand, this);
        backCommand = new ListenerCommand(Labels.backCommand, this);
        menu.addCommand(selectCommand, true);
        menu.addCommand(backCommand, false);
    }

    public final void onDisplay(Display display) {
        menu.setDisplay(display);
    }

    /**
     * The rows are filled again on each visit (onEnter), so the screen is made anew each time.
     */
    public final boolean needsData() {
        return true;
    }

    protected final void addRecord(String title, String text) {
        menu.appendItem(new LabelItem(selectCommand, null, title, text));
    }

    protected final void addEntry(ImageCache region) {
        Picture image = region.getImage();
        menu.appendItem(new LabelItem(selectCommand, image != null ? (Image) image.getPixels() : null,
                region.getKey(), null));
    }

    protected final int getSelectedIndex() {
        return menu.getCurrentIndex();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == selectCommand) {
            if (getSelectedIndex() >= 0) {
                selectCurrent();
            }
        } else if (command == backCommand) {
            goBackAction();
        }
    }
}
