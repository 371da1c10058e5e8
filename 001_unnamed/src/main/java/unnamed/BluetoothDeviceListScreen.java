/*
 * Screen 19: the Bluetooth devices found by an inquiry of the position tracker's Bluetooth source
 * (BluetoothDiscovery.start3), receivers taken for a GPS first. Its primary command (701) connects
 * the source to the chosen device and goes back past the source choice (35); Cancel (123) stops
 * the search and goes back.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class BluetoothDeviceListScreen extends SubMenuScreen implements StatusListener {
    private CommandMenu2 messageList;
    private boolean       hasHeader;
    private BluetoothDiscovery discovery;
    // name and connection URL of each listed device, in the order of the list
    private Vector names = new Vector();
    private Vector urls = new Vector();
    private int gpsCount;

    public BluetoothDeviceListScreen() {
        messageList = new CommandMenu2(new FormTitle(StringTable.get((short) 676)),
                Styles.pressedButtonStyle);

        backCommand = new ListenerCommand(Labels.stopCommand, this);
        LabelItem statusItem = new LabelItem(null, null, null, StringTable.get((short) 200));
        statusItem.highlighted = true;
        messageList.appendItem(statusItem);
        hasHeader = true;
        messageList.addCommand(selectCommand, false);
        messageList.addCommand(backCommand, true);

        discovery = (BluetoothDiscovery) context.getEventTransceiver().findConnectedState(2);
        setStatus(true);
        try {
            discovery.start3(this);
        } catch (BluetoothStateException e) {
            onFinished();
        }
    }

    public final boolean needsData() {
        return true;
    }

    public final synchronized void notifyStatus(String name, String url, boolean gps) {
        int index = gps ? gpsCount++ : names.size();
        names.insertElementAt(name, index);
        urls.insertElementAt(url, index);
        insertMessage(name, index);
    }

    public final void onFinished() {
        setStatus(false);
    }

    protected final void onBackCommand() {
        int index = getMessageCount();
        if (index >= 0 && index < urls.size()) {
            discovery.cancel();
            discovery.url = (String) urls.elementAt(index);
            discovery.name = (String) names.elementAt(index);
            discovery.dispatch();
            // back past the source choice (35), which only led here
            navigator.nextAction();
            goBackAction();
        }
    }

    protected final void onSelectCommand() {
        discovery.cancel();
        goBackAction();
    }

    public final void show(Display display) {
        messageList.setDisplay(display);
    }

    protected final void addMessage(String message) {
        messageList.appendItem(new LabelItem(null, null, null, message));
    }

    protected final void insertMessage(String message, int index) {
        // the status header, while shown, occupies the first row
        if (messageList.model.getItemCount() > index) messageList.insertItem(new LabelItem(null, null, null,
                message), index + ((hasHeader) ? 1 : 0));
        else addMessage(message);
    }

    protected final void setStatus(boolean clear) {
        String title;
        if (clear) {
            title = StringTable.get((short) 68);
        }
        else {
            title = StringTable.get((short) 676);
            messageList.removeItem(messageList.getItem(0));
            hasHeader = false;
        }
        messageList.setAlertText(title);
    }

    protected final int getMessageCount() {
        return messageList.getCurrentIndex() - ((hasHeader) ? 1 : 0);
    }
}
