/*
 * Background thread that checks every 500 ms until it is stopped or the shared connection driver
 * reports position 1. It then marks the settings dirty, turns sound off through the owner and
 * calls hasItem(1).
 */
package unnamed;

final class ConnectionWaiter extends Thread
{
	volatile boolean stopped;

	private BluetoothDiscovery listener;

	private final BluetoothDiscovery discovery;

	public ConnectionWaiter(final BluetoothDiscovery discovery, final BluetoothDiscovery listener)
	{
		this.discovery = discovery;
		this.listener = null;

		this.stopped = false;
		this.listener = listener;
	}

	public final void run()
	{
		while (!this.stopped
				&& (this.discovery.connectionState.driver == null || this.discovery.connectionState.driver.getPosition() != 1))
		{
			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException ex)
			{
			}
		}
		// Checked again because the loop also ends when stopped is set, and nothing should happen
		// in that case.
		if (!this.stopped && this.discovery.connectionState.driver != null
				&& this.discovery.connectionState.driver.getPosition() == 1)
		{
			final BluetoothDiscovery stateListener = this.listener;
			AppSettings.settingsDirty = true;
			stateListener.owner.toggleSound(false);
			stateListener.owner.hasItem(1);
		}
	}
}
