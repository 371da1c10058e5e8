/*
 * A runnable that prints the monitor's current state and, only if that state still equals the
 * status captured at construction, passes the status to every non-null listener in the monitor's
 * vector while holding the vector's lock.
 */
package unnamed;

final class GpsStatusNotifier implements Runnable {
	private final GpsStatusMonitor statusMonitor;
	private final int expectedStatus;

	GpsStatusNotifier(GpsStatusMonitor statusMonitor, int status) {
		this.statusMonitor = statusMonitor;
		this.expectedStatus = status;
	}

	public final void run() {
		System.out.println("GPSConnectionStatus=" + this.statusMonitor.state);
		if (this.expectedStatus != this.statusMonitor.state) {
			return;
		}

		synchronized(this.statusMonitor.listeners) {
			for(int i = 0; i < this.statusMonitor.listeners.size(); ++i) {
				IntListener listener;
				if ((listener = (IntListener)this.statusMonitor.listeners.elementAt(i)) != null) {
					listener.accept(this.expectedStatus);
				}
			}

		}
	}
}
