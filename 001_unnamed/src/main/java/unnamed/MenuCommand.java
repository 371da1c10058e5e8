package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * A soft-key command that opens a sub menu of further commands. The soft-key bar builds the sub
 * menu from subCommands and sets handler to open it; choosing the command runs the handler.
 */
public class MenuCommand extends ExecutableCommand {

    /** The commands of the sub menu, in order. */
    public final Vector subCommands;

    /** Opens the sub menu; set by the soft-key bar that shows the command. */
    public Action handler;

    public MenuCommand(String label, int priority, Vector subCommands) {
        super(label, Command.SCREEN, priority);
        this.subCommands = subCommands;
    }

    public void execute() {
        if (handler != null) {
            handler.execute();
        }
    }
}
