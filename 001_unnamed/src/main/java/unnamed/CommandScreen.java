/*
 * Maps a fixed set of screen commands to actions inherited from the list-building base class. The
 * constructor creates nine commands, and each one registers this screen as its listener.
 * commandAction matches the incoming command by reference and runs one action. A command that
 * matches none of them only updates the remembered label.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen extends AbstractListBuilder {

    protected Command cancelCommand;
    protected Command backCommand;
    protected Command pauseCommand;
    protected Command resumeCommand;
    protected Command restartCommand;
    protected Command optionsCommand;
    protected Command nextCommand;
    protected Command prevCommand;
    protected Command helpCommand;

    protected CommandScreen() {
        // Labelled with the select text and handled by selectCurrent, not by a cancel action.
        this.cancelCommand = new ListenerCommand(Labels.selectCommand, this);
        this.backCommand = new ListenerCommand(Labels.back, this);
        this.pauseCommand = new ListenerCommand(Labels.pause, this);
        this.resumeCommand = new ListenerCommand(Labels.resume, this);
        this.restartCommand = new ListenerCommand(Labels.restart, this);
        this.optionsCommand = new ListenerCommand(Labels.options, this);
        this.nextCommand = new ListenerCommand(Labels.next, this);
        this.prevCommand = new ListenerCommand(Labels.previous, this);
        this.helpCommand = new ListenerCommand(Labels.help, this);
    }

    public void commandAction(final Command command, final Displayable d) {

        // Remember the current label before handling the command.
        selectedLabel = getLabel();

        // Compared by reference, so a different Command object with the same label matches no
        // branch. Back stores a favorite in the context before leaving the screen.
        if (command == backCommand) {
            context.addFavorite();
            goBack();
        } else if (command == cancelCommand) {
            selectCurrent();
        } else if (command == pauseCommand) {
            cancelPendingRequests();
        } else if (command == restartCommand) {
            restartScreen();
        } else if (command == resumeCommand) {
            rebuildList();
        } else if (command == optionsCommand) {
            showOptions();
        } else if ((command == nextCommand)
                || (command == prevCommand)) {
            // Next and previous share one action, and editItem cannot tell which of them was
            // pressed.
            editItem();
        } else if (command == helpCommand) {
            showHelp();
        }
    }
}
