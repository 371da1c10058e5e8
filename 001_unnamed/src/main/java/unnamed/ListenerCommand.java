/*
 * Wraps a CommandListener as an executable command, copying label, type and priority from a given
 * Command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

// Command that delegates execution to a provided CommandListener
public final class ListenerCommand extends ExecutableCommand {
    
    private CommandListener listener;

    public ListenerCommand(Command cmd, CommandListener listener) {
        this(cmd.getLabel(), cmd.getCommandType(), cmd.getPriority(), listener);
    }

    public ListenerCommand(String label, int type, int priority, CommandListener listener) {
        super(label, type, priority);
        this.listener = listener;
    }

    public void execute() {
        if (listener != null) {
            // The listener receives this wrapper, not the source Command, and a null listener
            // makes execute a no-op.
            listener.commandAction(this, AppCanvas.canvas);
        }
    }
}
