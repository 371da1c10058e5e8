/*
 * Menu screen whose entries come from a GpsTracker made by the context, with title and subtitle
 * loaded from resource strings. A menu holding only the Bluetooth entry jumps straight to that
 * screen. A picked entry either opens the Bluetooth screen or is dispatched before going back.
 */
package unnamed;

/**
 * Base class for a menu based screen.
 */
public abstract class BaseMenuPage extends BaseScreen4 {

    /** The menu items. */
    protected GpsTracker model;

    protected String title;
    protected String subtitle;

    public BaseMenuPage() {
        super();
        model = context.getEventTransceiver();
        title = resources.get((short) 654);
        subtitle = resources.get((short) 583);
    }

    public final boolean canGoBack() {
        // there is only the 'Bluetooth' option here, just go there...
        if ((model.states.length == 1) && (model.states[0] instanceof BluetoothDiscovery)) {
            navigator.handleAction(19, false);
            return false;
        }
        return true;
    }

    public final boolean needsData() {
        return true;
    }

    /**
     * Handles menu-item selections: it will either show the Bluetooth screen or
     * dispatch the selected item and go back.
     *
     * @param event  the selected menu-item
     */

    final protected void handleEvent(PositionSource event) {

        if (event instanceof BluetoothDiscovery)  {
            navigator.handleAction(19, true);
        } else {
            event.dispatch();
            goBackAction();
        }

        // Runs after either branch, so choosing Bluetooth also opens the SMS listener; only
        // SerialGpsSource closes the connection.
        if (event instanceof SerialGpsSource) {
            SmsManager.getInstance().closeConnection();
        } else {
            SmsManager.getInstance().openListener();
        }
    }
}
