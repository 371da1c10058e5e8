/*
 * Abstract choice screen for route planning. It builds a set of listener commands and maps them to
 * going back, sending a request and dismissing, resuming, opening the menu, or subclass
 * navigation. Subclasses add the screen-specific dismiss and next/previous behavior.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class RoutePlannerBase extends ChoiceScreen {

    protected Command exitCommand;
    protected Command confirmCommand;
    protected Command settingsCommand;
    protected Command backCommand;
    protected Command menuCommand;
    protected Command nextCommand;
    protected Command prevCommand;

    public RoutePlannerBase() {
        new ListenerCommand(resources.get((short) 342), 1, 15, this);
        new ListenerCommand(resources.get((short) 343), 1, 15, this);
        confirmCommand = new ListenerCommand(Labels.confirmCommand, this);
        exitCommand = new ListenerCommand(Labels.clearCommand, this);
        settingsCommand = new ListenerCommand(Labels.selectCommand, this);
        backCommand = new ListenerCommand(Labels.back, this);
        menuCommand = new ListenerCommand(Labels.wholeRoute, this);
        nextCommand = new ListenerCommand(Labels.next, this);
        prevCommand = new ListenerCommand(Labels.previous, this);
    }

    /**
     * Commands are compared by identity. For exitCommand, the request is sent before the
     * subclass's onDismiss runs. Next and previous share one hook, onNavigate. Any other command,
     * including confirm-free ones not listed, does nothing here.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            goBackAction();
            return;
        }
        if (c == exitCommand) {
            sendRequest();
            onDismiss();
            return;
        }
        if (c == confirmCommand) {
            screenState.resume();
            return;
        }
        if (c == menuCommand) {
            ChoiceScreen.showMenu();
            return;
        }
        if (c == nextCommand || c == prevCommand) {
            onNavigate();
        }
    }

    protected abstract void onDismiss();

    protected abstract void onNavigate();
}
