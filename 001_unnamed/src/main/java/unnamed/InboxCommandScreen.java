package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Commands of the inbox (screen 25) and their dispatch to the steps of MessageScreen. The list
 * (state 0) offers select (the detail), delete and back, or only ok while it is empty; the detail
 * (state 1) offers the message menu; the menu (state 2) offers ok, which runs the chosen entry.
 */
public abstract class InboxCommandScreen extends MessageScreen implements CommandListener {

    protected Command selectCommand = new ListenerCommand(Labels.selectCommand, this);

    protected Command closeCommand = new ListenerCommand(StringTable.get((short) 416), Command.SCREEN, 1, this);

    protected Command okCommand = new ListenerCommand(Labels.confirmCommand, this);

    protected Command extraCommand = new ListenerCommand(Labels.remove, this);

    protected Command menuCommand = new ListenerCommand(Labels.backCommand, this);

    public void commandAction(Command command, Displayable displayable) {
        if (command == selectCommand) {
            showDetail();
        } else if (command == closeCommand) {
            showMenu();
        } else if (command == okCommand) {
            handleSelection();
        } else if (command == extraCommand) {
            deleteSelected();
        } else if (command == menuCommand) {
            goBackAction();
        }
    }
}
