package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Receives the commands chosen on the soft keys or fired by focused items and runs the ones that
 * carry their own action (ExecutableCommand and its subclasses).
 */
public final class CommandDispatcher implements CommandListener {

    private static final CommandDispatcher instance = new CommandDispatcher();

    private CommandDispatcher() {
    }

    public static CommandDispatcher getInstance() {
        return instance;
    }

    public final void commandAction(Command command, Displayable displayable) {
        dispatch(command);
    }

    /**
     * Runs the command's action; a null command or one without an action is ignored.
     */
    public final void dispatch(Command command) {
        if (command instanceof Action) {
            ((Action) command).execute();
        }
    }
}
