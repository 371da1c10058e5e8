/*
 * Screen 35: the choice of the position source. It lists the sources of the position tracker in
 * their order (internal GPS through JSR-179, Bluetooth GPS, the GPS accessory on the serial port)
 * under title 654 and the hint 583; the chosen one goes to BaseMenuPage.handleEvent, which opens
 * the Bluetooth device list (19) or switches the tracker to the source and goes back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class PositionSourceScreen extends BaseMenuPage implements CommandListener {

    /**
     * Label of each source, by its priority (1 internal GPS, 2 Bluetooth GPS, 3 GPS accessory).
     */
    private static final short[] SOURCE_LABELS = {658, 659, 660};

    private final CommandMenu2 list;

    private final Command selectCommand;

    private final Command backCommand;

    public PositionSourceScreen() {
        list = new CommandMenu2(new FormTitle(title), Styles.pressedButtonStyle);
        selectCommand = new ListenerCommand(Labels.selectCommand, this);
        backCommand = new ListenerCommand(Labels.backCommand, this);

        LabelItem hint = new LabelItem(null, null, null, subtitle, true);
        hint.focusable = false;
        list.appendItem(hint);
        for (int i = 0; i < model.states.length; i++) {
            String name = resources.get(SOURCE_LABELS[model.states[i].getPriority() - 1]);
            list.appendItem(new LabelItem(selectCommand, null, null, name));
        }
        list.addCommand(selectCommand, true);
        list.addCommand(backCommand, false);
    }

    public final void onDisplay(Display display) {
        list.setDisplay(display);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == selectCommand) {
            // the hint occupies the first row
            int index = list.getCurrentIndex() - 1;
            if (index >= 0 && index < model.states.length) {
                handleEvent(model.states[index]);
            }
        } else if (command == backCommand) {
            goBackAction();
        }
    }
}
