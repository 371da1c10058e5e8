/*
 * A screen with confirm and back commands: back calls onExit, and confirm passes the subclass's
 * getInput text to showMessage.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class CommandForm extends CitySelectionScreen implements CommandListener {

    protected Command actionCommand;
    protected Command exitCommand;

     public CommandForm() {
        actionCommand = new ListenerCommand(Labels.confirmCommand, this);
        exitCommand = new ListenerCommand(Labels.backCommand, this);
    }

    /**
     * Commands are matched by identity, so any command other than these two is ignored.
     */
    public void commandAction(Command command, Displayable d) {
        String value;

        if (command == exitCommand) {
            goBackAction();
        } else if (command == actionCommand) {
            value = getInput();
            showMessage(value);
        }
    }

    protected abstract String getInput();
}
