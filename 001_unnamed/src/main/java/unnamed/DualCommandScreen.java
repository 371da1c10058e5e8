/*
 * Gives subclasses a cancel-labelled left command and a confirm-labelled right command, each with
 * this screen as listener; subclasses supply commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public abstract class DualCommandScreen extends ForwardingScreen implements CommandListener {
   protected Command leftCommand = new ListenerCommand(Labels.cancelCommand, this);
   protected Command rightCommand = new ListenerCommand(Labels.confirmCommand, this);
}
