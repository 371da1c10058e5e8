/*
 * Shows the Bluetooth devices held by a BluetoothDiscovery and redraws itself according to that
 * object's numeric state. In state 1 refreshView empties the list, unchecks the select command and
 * shows a message; in state 3 it re-checks select; in state 4 it adds one entry for the newest
 * device. The select command and item focus both pass an element's zOrder to selectDevice, and the
 * clear command calls resume. showDevices hands bluetoothCache to EventPump, and onStateChanged
 * cancels that same node, then pauses the discovery.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Bluetooth device list; what it shows depends on state.state.
 */
public final class BluetoothScreen extends ChoiceList implements StateListener, ParamChecker
{
    private BluetoothDiscovery state;

    private Image bluetoothIcon;

    private CommandItem selectItem;

    private CommandItem clearItem;

    ListNode bluetoothCache;

    private CommandItem scanItem;

    public BluetoothScreen( BaseItem b )
    {
        super( 111, StringTable.getString( 172 ), 1 );
        // The cast throws ClassCastException if the BaseItem passed in is not a
        // BluetoothDiscovery.
        state = (BluetoothDiscovery)b;
        bluetoothCache = new ListNode( 121 );
    }
        public final void init()
    {
        super.init();
        super.layoutViewport();
        clearItem = new CommandItem( (short)372 );
        selectItem = new CommandItem( (short)396 );
        addStandardCommand( 5 );
        prependItem( clearItem );
        prependItem( selectItem );
        // scanItem is never added to the command list; it is only passed to showMessage in state
        // 1.
        scanItem = new CommandItem( (short)489, -1, -15 );
        bluetoothIcon = ImageCache.loadImageCached( "/i/general/bluetooth.png", true );
    }

    public final void refreshView()
    {
        // Any state other than 1, 3 or 4 changes nothing here and goes straight to super.onShow.
        switch ( state.state )
        {
            case 1: // '\001'
                clearItems();
                clearFocus( true );
                CommandItem mi = selectItem;
                boolean flag = false;
                CommandItem menuitem = mi;
                mi.checked = flag;
                publishCommands();
                showMessage( this, StringTable.getString( 130 ), scanItem, 0 );
                break;

            case 3: // '\003'
                refreshState( true );
                // The test also holds with zero devices, so select is checked whenever state 3 is
                // shown.
                if ( state.getDeviceCount() >= 0 )
                {
                    mi = selectItem;
                    flag = true;
                    menuitem = mi;
                    mi.checked = flag;
                    publishCommands();
                }
                // Result 7 leaves the pane and shows message 124, then is reset so it does not repeat.
                if ( state.inquiryResult == 7 )
                {
                    controller.hasFlag( 1 );
                    controller.addEntryAt( null, StringTable.getString( 124 ), 4, -1 );
                    state.inquiryResult = 0;
                }
                break;

            case 4: // '\004'
                // Each state-4 refresh prepends one element, built with the current device count
                // and the last device name.
                prependItem( new Element( this, state.getDeviceCount(), bluetoothIcon, state.getLastDeviceName(), 0 ) );
                clearFocus( true );
                break;
        }
        super.onShow();
    }

    public final void onCommand(CommandItem item )
    {
        if ( item == selectItem )
        {
            Element item1;
            // With no focused element the select command does nothing.
            if ( ( item1 = getFocusItem() ) != null )
            {
                state.selectDevice( item1.zOrder );
            }
        }
        else if ( item == clearItem )
        {
            state.resume();
        }
    }

    protected final void onShow()
    {
        // refreshView ends by calling super.onShow, so showing the screen still runs the base
        // behaviour.
        refreshView();
    }

    public final void onStateChanged( boolean flag )
    {
        BluetoothScreen self = this;
        EventPump.cancel( bluetoothCache );
        refreshState( true );
        state.pause();
        if ( state.devices == null || state.devices.isEmpty() )
        {
            // With no devices found, the pane is left.
            controller.hasItem( 1 );
        }
    }

    protected final void onItemFocused( Element item )
    {
        // Focusing an element selects its device at once, through the same call as the select
        // command.
        state.selectDevice( item.zOrder );
    }

    public final void showDevices( int i )
    {
        EventPump.scheduleExisting( bluetoothCache, this, i );
    }

    public final boolean validate( int i )
    {
        // The result is always false; the only effect is running onStateChanged.
        onStateChanged( false );
        return false;
    }
}
