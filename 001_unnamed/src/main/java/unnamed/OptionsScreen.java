/*
 * Shows place details in a menu whose commands depend on screen state. onDisplay adds commands
 * according to the previous state, the offline flag and the item's image. needsData clears the
 * menu's items and removes each of those commands again, so the next display starts from an empty
 * command set. Commands arrive in commandAction, which handles the report and more commands here
 * and passes the rest to the parent class. handleKey turns two inputs into the next and back
 * actions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends PlaceDetailsCommandScreen
        implements KeyHandler {

    private Command groupCommand;

    private CommandMenu2 menu = new ContentController(
            this, new FormTitle(resources.get((short) 23)));

    public OptionsScreen() {
        // Groups two commands under one.
        Vector commands = new Vector();
        commands.addElement(refreshCommand);
        commands.addElement(infoCommand);
        // Online, refresh and info appear only as entries under this one grouped command. Offline,
        // refresh is added on its own instead.
        groupCommand = new MenuCommand(resources.get((short) 703),
                10, commands);
    }

    public final void onDisplay(Display display) {
        // Only one of next and ok is added with the true flag, chosen by whether a previous state
        // is recorded.
        if (context.getPreviousState() != 0) {
            menu.addCommand(nextCommand, true);
        } else {
            menu.addCommand(okCommand, true);
        }
        menu.addCommand(cancelCommand, false);
        if (!offline) {
            menu.addCommand(groupCommand, false);
        }
        menu.addCommand(retryCommand, false);
        if (item.getImageUrl() != null) {
            menu.addCommand(openCommand, false);
        }
        if (url != null && closeCommand != null) {
            menu.addCommand(closeCommand, false);
        }
        // The more command is offered only when an image URL exists but the image has not been
        // loaded.
        if (item.getImage() == null && item.getImageUrl() != null) {
            menu.addCommand(moreCommand, false);
        }
        if (offline) {
            menu.addCommand(refreshCommand, false);
        }
        menu.addCommand(backCommand, false);
        menu.setDisplay(display);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == reportCommand) {
            bookmarkItem();
        } else if (c == moreCommand) {
            // Stores the item as the current position before switching the mode and handing off to
            // the navigator.
            context.setCurrentPosition(item);
            context.setMode(20);
            navigator.handleAction(13, true);
        } else {
            super.commandAction(c, d);
        }
    }
    
    public final boolean handleKey(int keyCode, int type) {
        if (type == 8) {
            commandAction(nextCommand, AppCanvas.canvas);
            return true;
        }
        if (keyCode == -8) {
            goBackAction();
            return true;
        }
        return false;
    }

    protected final void showImage(Image annualImage) {
        LabelItem movie1 = new 
                LabelItem(null, annualImage, null, null, Styles.plainSmallStyle);
        menu.appendItem(movie1);
    }

    protected final void addRow(String name, String label) {
        LabelItem movie2 = new 
                LabelItem(null, null, name, label, true, Styles.plainSmallStyle);
        menu.appendItem(movie2);
    }
    
    public final boolean needsData() {
        menu.clear();
        // Clear the default command.
        menu.primaryCommand = null;
        // Removes all ten commands that onDisplay can add, closeCommand only when it exists. The
        // method always reports false.
        menu.removeCommand(refreshCommand);
        menu.removeCommand(nextCommand);
        menu.removeCommand(okCommand);
        menu.removeCommand(cancelCommand);
        menu.removeCommand(openCommand);
        if (closeCommand != null) {
            menu.removeCommand(closeCommand);
        }
        menu.removeCommand(retryCommand);
        menu.removeCommand(groupCommand);
        menu.removeCommand(backCommand);
        menu.removeCommand(moreCommand);

        return false;
    }
    
    // Closes the menu.
    static void closeMenu(OptionsScreen menu3) {
        menu3.goBackAction();
    }

}
