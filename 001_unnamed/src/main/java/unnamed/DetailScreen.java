/*
 * Abstract panel that shows turn-by-turn details. It owns a set of listener commands and routes
 * each one to navigation, menu, resume or subclass handling. showInfo turns raw route values
 * (distance, speed, time to the next step, lane icon) into display strings and one icon, then
 * hands them to the subclass render method. The icon and a reusable StringBuffer persist between
 * calls, so repeated updates reuse the cached lane image. They also avoid allocating a new buffer
 * for every refresh.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class DetailScreen extends LocationInfoPanel {

    protected Command backCommand;
    protected Command closeCommand;
    protected Command cancelCommand;
    protected Command saveCommand;
    private Command editCommand;
    protected Command deleteCommand;
    protected Command menuCommand;
    protected Command okCommand;
    /**
     * Shared scratch buffer for all formatting in showInfo. It must be cleared before each use.
     */
    private StringBuffer buffer;
    private Image icon;
    /**
     * Lane entry whose icon is currently held. It is compared by reference, not by equals.
     */
    private MapEntry lastImageKey;
    /**
     * True while the icon holds the default image used for the reversed case.
     */
    private boolean imageStale;

    public DetailScreen() {
        backCommand = new ListenerCommand(Labels.back, this);
        closeCommand = new ListenerCommand(Labels.menu, this);
        cancelCommand = new ListenerCommand(Labels.next, this);
        saveCommand = new ListenerCommand(Labels.previous, this);
        editCommand = new ListenerCommand(Labels.editCommand, this);
        deleteCommand = new ListenerCommand(Labels.backwardCommand, this);
        Font.getFont(32, 1, 16);
        buffer = new StringBuffer();
        icon = null;
        lastImageKey = null;
        imageStale = false;
        menuCommand = new ListenerCommand(resources.get((short) 218), 1, 0, this);
        okCommand = new ListenerCommand(Labels.confirmCommand, this);
    }

    /**
     * Commands are matched by identity against the fields built in the constructor. saveCommand
     * and cancelCommand share one subclass hook, onAction. A command that is not listed here is
     * ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            goBackAction();
            return;
        }
        if (command == menuCommand) {
            LocationInfoPanel.updateSoftKeys();
            return;
        }
        if (command == deleteCommand) {
            navigator.handleAction(28, true);
            return;
        }
        if (command == saveCommand || command == cancelCommand) {
            onAction();
            return;
        }
        if (command == closeCommand) {
            LocationInfoPanel.showMenu();
            return;
        }
        if (command == editCommand) {
            navigator.handleAction(40, true);
            return;
        }
        if (command == okCommand) {
            screenState.resume();
        }
    }

    protected abstract void onAction();

    /**
     * Prepares UI rendering data and delegates to render.
     */
    protected final void showInfo(String title, String detail, int distance, float speed, int timeToNext, String instruction, MapEntry lane, MapEntry nextLane, int maxSpeed, boolean reversed) {
        // Icon caching works like this. While reversed, the default icon is fetched once and
        // imageStale is set, so later reversed calls keep it. On a normal call, the lane icon is
        // reloaded if there is no icon, the lane object changed, or the previous call was
        // reversed. imageStale is then cleared. Example: calls with lane A, A, then reversed, then
        // A load icon A, keep it, load the default, then load icon A again.
        if (reversed) {
            if (!imageStale) {
                icon = context.getDataSource().getDefaultIcon(29);
                imageStale = true;
            }
        } else {
            if (icon == null || lastImageKey != lane || imageStale) {
                icon = context.getDataSource().getIcon(lane);
                lastImageKey = lane;
            }
            imageStale = false;
        }
        // This lookup runs only when EncodingUtil reports no support, the direction is not
        // reversed and a next lane exists.
        if (!EncodingUtil.isSupported() && !reversed && nextLane != null) {
            context.getDataSource().getIcon(nextLane);
        }
        UnitStrings formatter = UnitStrings.defaultInstance;
        // The buffer is reset before each formatter call. Without the resets, each string would
        // also contain the text of the earlier ones.
        buffer.setLength(0);
        formatter.appendDurationWithSeconds(timeToNext, buffer, false);
        String timeStr = buffer.toString();
        buffer.setLength(0);
        formatter.appendDistance(distance, buffer, false);
        String distanceStr = buffer.toString();
        buffer.setLength(0);
        // The unit system selects the form of the second distance string: 1 is nautical, 2 is
        // imperial, and any other value is metric.
        switch (formatter.unitSystem) {
            case 1:
                formatter.appendNauticalDistance(distance, buffer, false, true);
                break;
            case 2:
                formatter.appendImperialDistance(distance, buffer, false, true);
                break;
            default:
                formatter.appendMetricDistance(distance, buffer, false, true);
                break;
        }
        String distStr = buffer.toString();
        buffer.setLength(0);
        formatter.appendSpeedValue(speed, buffer);
        // In the reversed case, time and distance show placeholders. The unit-specific distance
        // string is still passed through as formatted.
        if (reversed) {
            timeStr = "--:--";
            distanceStr = "--";
        }
        render(title, detail, timeStr, distanceStr, distStr, icon);
    }

    protected abstract void render(String title, String detail, String timeStr, String distanceStr, String distStr, Image icon);
}
