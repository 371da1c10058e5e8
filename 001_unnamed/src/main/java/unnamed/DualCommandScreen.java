package unnamed;

import javax.microedition.lcdui.Command;

public abstract class DualCommandScreen extends ForwardingScreen {
   protected Command leftCommand = new ListenerCommand(Labels.cancel, this);
   protected Command rightCommand = new ListenerCommand(Labels.ok, this);
}
