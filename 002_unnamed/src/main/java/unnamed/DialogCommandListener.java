/*
 * Handles the commands of a dialog with two text fields. OK copies both fields into WorkerPool's
 * static host and path, wakes one thread waiting on the shared lock, returns to the previous
 * screen and sets a status line. Cancel returns to the previous screen and wakes the waiter
 * without touching host or path. The third command only clears the message screen's dirty flag. A
 * thread blocked on the lock depends on these notify calls to continue.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class DialogCommandListener implements CommandListener {

    private final Command okCommand;
    private final TextField nameField;
    private final TextField addressField;
    private final Object lock;
    private final BaseMidlet midlet;
    private final Displayable returnScreen;
    private final Command cancelCommand;
    private final Command altCommand;

    DialogCommandListener(Command okCommand,
            TextField nameField, TextField addressField, Object lock,
            BaseMidlet midlet, Displayable returnScreen,
            Command cancelCommand, Command altCommand) {
        this.okCommand = okCommand;
        this.nameField = nameField;
        this.addressField = addressField;
        this.lock = lock;
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        this.cancelCommand = cancelCommand;
        this.altCommand = altCommand;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // host and path are stored before notify, so the woken thread reads the new values.
            WorkerPool.host = nameField.getString();
            WorkerPool.path = addressField.getString();
            synchronized (lock) {
                lock.notify();
            }
            Display.getDisplay(midlet).setCurrent(returnScreen);
            MessageDialogs.screen.setText(3, StringTable.getString(349));
        } else if (c == cancelCommand) {
            // Cancel leaves host and path as they were, so the waiting thread sees the previous
            // values.
            Display.getDisplay(midlet).setCurrent(returnScreen);
            synchronized (lock) {
                lock.notify();
            }
        } else if (c == altCommand) {
            MessageDialogs.screen.setDirty(false);
        }
    }
}
