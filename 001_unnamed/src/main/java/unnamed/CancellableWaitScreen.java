/*
 * Supplies a screen base whose exit command, created with this class as its listener, calls
 * shutdown when chosen; every other command is ignored here, and the remaining behaviour is left
 * to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CancellableWaitScreen extends ActivationController implements CommandListener
{
    protected Command exitCommand;

    public CancellableWaitScreen() {
        this.exitCommand = new ListenerCommand(resources.get((short)123), 3, 1, this);
    }

    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.exitCommand) {
            this.shutdown();
        }
    }
}
