/*
 * Screen 18: my position. It shows the position of the GPS fix and the time of the fix, refreshed
 * each second while the screen is on top (PositionScreenBase hands it to the update thread), and offers
 * to send the position (24), to save it as a favourite (6), to choose the position source (35),
 * and to stop: the tracker is switched off and the main menu comes back.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class MyPositionScreen extends PositionScreenBase {

    private final CommandMenu2 form;

    private final LabelItem positionItem;

    private final LabelItem timeItem;

    private final Command sendCommand;

    private final Command saveCommand;

    private final Command sourceCommand;

    private final Command stopCommand;

    public MyPositionScreen() {
        form = new CommandMenu2(new FormTitle(resources.get((short) 565)), Styles.pressedButtonStyle);
        positionItem = new LabelItem(null, null, null, null);
        timeItem = new LabelItem(null, null, null, null);
        form.appendItem(positionItem);
        form.appendItem(timeItem);
        sendCommand = new ListenerCommand(Labels.sendCommand, this);
        saveCommand = new ListenerCommand(resources.get((short) 119), 1, 2, this);
        sourceCommand = new ListenerCommand(resources.get((short) 654), 1, 3, this);
        stopCommand = new ListenerCommand(Labels.backCommand, this);
        form.addCommand(sendCommand, true);
        form.addCommand(saveCommand, false);
        form.addCommand(sourceCommand, false);
        form.addCommand(stopCommand, false);
        onSuspend();
    }

    public final void onDisplay(Display display) {
        form.setDisplay(display);
    }

    /**
     * Shows the current fix, or the no-position text (668) while there is none.
     */
    protected final void onSuspend() {
        if (store.isReady()) {
            positionItem.setText(store.formatPosition());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(store.getFixTime()));
            buffer.setLength(0);
            UnitStrings.appendClock(calendar, buffer, true);
            timeItem.setText(buffer.toString());
        } else {
            positionItem.setText(resources.get((short) 668));
            timeItem.setText(null);
        }
        form.repaintScreen();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            sendPosition();
        } else if (command == saveCommand) {
            saveAsFavorite();
        } else if (command == sourceCommand) {
            showAbout();
        } else if (command == stopCommand) {
            stopTracking();
        }
    }
}
