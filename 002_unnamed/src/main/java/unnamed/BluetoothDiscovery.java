/*
 * Runs a Bluetooth device inquiry, keeps the devices that report a non-blank friendly name, and,
 * once the user picks one, finds a serial-port service on it and starts a connection in the
 * background. onTick must run first because it allocates the device lists. startDiscovery then
 * pushes a timer screen and starts the inquiry, whose callbacks (deviceDiscovered,
 * inquiryCompleted) fill the lists. selectDevice cancels the inquiry and starts a service search;
 * serviceSearchCompleted retries a failed search twice before reporting it. openConnection swaps
 * two AppSettings values and starts a ConnectionWaiter, and onStateChanged restores both values
 * and stops that waiter.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothDiscovery extends BaseItem implements StateListener, DiscoveryListener
{
	/**
	 * Cleared by pause; this ends the friendly-name retry loop and stops late callbacks from
	 * adding devices.
	 */
	private boolean running;

	public int state;

	public int inquiryResult;

	private DiscoveryAgent discoveryAgent;

	/**
	 * Parallel to deviceNames: the device at each index owns the name at that index, and
	 * selectedIndex points into both.
	 */
	protected Vector devices;

	private Vector deviceNames;

	private int selectedIndex;

	private ServiceRecord serviceRecord;

	private int searchTransactionId;

	/**
	 * Guarded by inquiryLock. It is set when the inquiry ends or fails to start, and selectDevice
	 * checks it before searching.
	 */
	private boolean inquiryDone;

	private Object inquiryLock;

	/**
	 * Guarded by searchLock so only one service search runs at a time; cleared when a search
	 * completes or a direct connection is opened.
	 */
	private boolean searching;

	private Object searchLock;

	private ConnectionWaiter connectThread;

	/**
	 * Retries left after a failed service search; selectDevice sets it to 2, which allows at most
	 * three attempts.
	 */
	private int retryCount;

	protected GameSettings connectionState;

	/**
	 * Holds the AppSettings values that openConnection replaced, so onStateChanged can write them
	 * back.
	 */
	private String previousUrl;

	private boolean previousFlag;

	private boolean useServiceSearch;

	private BluetoothScreen inquiryTimer;

	public BluetoothDiscovery(final int flags, final AppController controller, final boolean useServiceSearching)
	{
		super(111, controller);

		this.running = true;
		this.discoveryAgent = null;
		this.devices = null;
		this.deviceNames = null;
		this.serviceRecord = null;
		this.inquiryLock = new Object();
		this.searchLock = new Object();
		this.connectThread = null;
		this.connectionState = null;
		this.previousUrl = null;
		// The owner must be a GameController; its shared gameState gives access to the connection
		// driver and the enabled flag.
		this.connectionState = ((GameController) this.owner).gameState;
		this.useServiceSearch = useServiceSearching;
		this.inquiryResult = 0;
	}

	public final void onTick()
	{
		super.onTick();
		// The lists are created here, not in the constructor, so onTick must run before
		// startDiscovery or resume clears them.
		this.devices = new Vector(10);
		this.deviceNames = new Vector(10);
		this.inquiryDone = false;
		this.searching = false;
		this.state = 3;
	}

	public final void startDiscovery()
	{
		this.inquiryTimer = new BluetoothScreen(this);
		this.inquiryTimer.init();
		this.inquiryTimer.showDevices(60000);
		this.owner.pushScreen(this.inquiryTimer);
		this.restartInquiry();
	}

	public final int getDeviceCount()
	{
		// Yields the index of the newest name, so an empty list gives -1 and one device gives 0.
		return this.deviceNames.size() - 1;
	}

	public final String getLastDeviceName()
	{
		if (this.deviceNames.size() > 0)
			return (String) this.deviceNames.elementAt(this.deviceNames.size() - 1);
		return null;
	}

	private void restartInquiry()
	{
		this.devices.removeAllElements();
		this.deviceNames.removeAllElements();
		this.selectedIndex = -1;
		if (this.connectionState.driver != null)
			this.connectionState.driver.activate();
		if (this.startInquiry())
		{
			this.state = 1;
			this.owner.clearAll();
		}
	}

	private boolean startInquiry()
	{
		try
		{
			this.inquiryDone = false;
			this.searching = false;
			final LocalDevice localDevice = LocalDevice.getLocalDevice();
			// 10390323 is the general inquiry access code (0x9E8B33)
			if (this.owner.getSettings().isChecked())
				localDevice.setDiscoverable(10390323);
			this.discoveryAgent = localDevice.getDiscoveryAgent();
			this.discoveryAgent.startInquiry(10390323, this);
			return true;
		}
		catch (BluetoothStateException ex)
		{
			// Marking the inquiry as done lets selectDevice search at once when the stack refused
			// to start an inquiry.
			this.inquiryDone = true;
			this.owner.addEntryAt(null, StringTable.getString(124), 4, -1);
			return false;
		}
	}

	private void searchServices()
	{
		synchronized (this.searchLock)
		{
			// The check and the set happen under one lock, so a second caller returns instead of
			// starting a parallel search.
			if (this.searching)
				return;
			this.searching = true;
		}
		this.serviceRecord = null;
		final RemoteDevice remoteDevice = (RemoteDevice) this.devices.elementAt(this.selectedIndex);
		if (this.useServiceSearch)
			try
			{
				// 4353 is the Serial Port profile UUID (0x1101)
				this.searchTransactionId = this.discoveryAgent.searchServices(null,
						new UUID[] { new UUID(4353L) }, remoteDevice, this);
			}
			catch (BluetoothStateException ex)
			{
				ex.printStackTrace();
				this.searching = false;
				this.owner.hasFlag(1);
				this.owner.addEntry(null, StringTable.getString(123), 4);
			}
		else
		{
			// The URL is built from the address with fixed channel 1. The flag is cleared at once
			// because no search callback will follow.
			this.openConnection("btspp://" + remoteDevice.getBluetoothAddress() + ":1");
			this.searching = false;
		}
	}

	public final void servicesDiscovered(final int transId, final ServiceRecord[] records)
	{
		this.serviceRecord = records[0];
	}

	public final void serviceSearchCompleted(final int transId, final int respCode)
	{
		int failed = 0;
		String message = null;
		// Codes follow DiscoveryListener: 1 completed, 3 error, 4 no records, 6 device not
		// reachable. Code 2 (terminated) falls through with no message and no retry.
		switch (respCode)
		{
			case 1:
			{
				String connectionURL;
				final int index;
				if ((index = (connectionURL = this.serviceRecord.getConnectionURL(0, false)).indexOf(":")) > -1)
					connectionURL = connectionURL.substring(0, index + 17);
				this.openConnection(connectionURL);
				break;
			}
			case 3:
			{
				failed = 1;
				message = StringTable.getString(123);
				break;
			}
			case 4:
			{
				failed = 1;
				message = StringTable.getString(121);
				break;
			}
			case 6:
			{
				failed = 1;
				message = StringTable.getString(122);
				break;
			}
		}
		// Cleared before any retry so that the guard in searchServices lets the retry through.
		this.searching = false;
		if (failed != 0)
		{
			if (this.retryCount > 0)
			{
				--this.retryCount;
				this.searchServices();
				return;
			}
			this.owner.hasFlag(1);
			this.owner.addEntry(null, message, 4);
		}
	}

	private void openConnection(final String mapStyle)
	{
		// Saves a copy of the old value before overwriting it, so onStateChanged can restore it.
		this.previousUrl = ((AppSettings.mapStyle == null) ? null : new String(AppSettings.mapStyle));
		AppSettings.mapStyle = mapStyle;
		this.previousFlag = AppSettings.debugEnabled;
		AppSettings.debugEnabled = false;
		this.owner.setText(3, StringTable.getString(126));
		(this.connectThread = new ConnectionWaiter(this, this)).start();
		this.connectionState.enabled = true;
	}

	public final void deviceDiscovered(final RemoteDevice remoteDevice, final DeviceClass deviceClass)
	{
		int found = 0;
		long remaining = 4000L;
		final long delay = 500L;
		String friendlyName = null;
		// retry reading the name for a limited time
		while (this.running && found == 0 && remaining > 0L)
		{
			try
			{
				friendlyName = remoteDevice.getFriendlyName(false);
				found = 1;
			}
			catch (IOException ex)
			{
				try
				{
					// Each failed read uses 500 ms of the 4000 ms allowance, so at most eight
					// reads are tried; an interrupted sleep still counts.
					remaining -= delay;
					Thread.sleep(delay);
				}
				catch (InterruptedException ex2)
				{
				}
			}
		}
		// Devices with a missing, empty or whitespace-only name are not listed, and neither list
		// changes after pause.
		if (this.running && friendlyName != null && friendlyName.trim().length() > 0)
		{
			this.devices.addElement(remoteDevice);
			this.deviceNames.addElement(friendlyName);
			this.state = 4;
			this.owner.clearAll();
		}
		// Each discovery cancels the pending bluetoothCache event and calls showDevices with
		// 30000, in place of the 60000 used by startDiscovery.
		EventPump.cancel((this.inquiryTimer = this.inquiryTimer).bluetoothCache);
		this.inquiryTimer.showDevices(30000);
	}

	public final void inquiryCompleted(final int discType)
	{
		EventPump.cancel((this.inquiryTimer = this.inquiryTimer).bluetoothCache);
		synchronized (this.inquiryLock)
		{
			this.inquiryDone = true;
			if (this.selectedIndex >= 0)
			{
				this.retryCount = 2;
				this.searchServices();
			}
		}
		this.state = 3;
		this.inquiryResult = discType;
		this.owner.clearAll();
	}

	public final void selectDevice(final int selectedIndex)
	{
		if (selectedIndex < 0)
			return;
		this.selectedIndex = selectedIndex;
		this.state = 3;
		// The search starts here if inquiryDone is already true, checked under inquiryLock;
		// otherwise inquiryCompleted starts it.
		this.discoveryAgent.cancelInquiry(this);
		this.owner.fetch(this, StringTable.getString(125));
		synchronized (this.inquiryLock)
		{
			if (this.inquiryDone)
			{
				this.retryCount = 2;
				this.searchServices();
			}
		}
	}

	public final void pause()
	{
		this.running = false;
		// Cancels only an inquiry still running; resume clears both lists and starts a fresh
		// inquiry.
		if (!this.inquiryDone)
			this.discoveryAgent.cancelInquiry(this);
	}

	public final void resume()
	{
		this.running = true;
		this.restartInquiry();
	}

	public final void onStateChanged(boolean b)
	{
		// Cancels by the id of the latest search. The waiter is stopped by its flag, not
		// interrupted, so it exits after at most one 500 ms poll.
		this.discoveryAgent.cancelServiceSearch(this.searchTransactionId);
		if (this.connectThread != null)
			(this.connectThread = this.connectThread).stopped = true;
		AppSettings.debugEnabled = this.previousFlag;
		AppSettings.mapStyle = this.previousUrl;
		if (this.connectionState.driver != null)
			this.connectionState.driver.activate();
		this.owner.toggleSound(true);
	}
}
