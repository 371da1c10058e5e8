package unnamed;

import javax.microedition.lcdui.Command;

public abstract class DualCommandScreen extends ForwardingScreen {
   protected Command leftCommand = new ListenerCommand(Labels.cancelCommand, this);
   protected Command rightCommand = new ListenerCommand(Labels.confirmCommand, this);
}
