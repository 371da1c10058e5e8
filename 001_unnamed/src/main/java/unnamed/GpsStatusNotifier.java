package unnamed;

final class GpsStatusNotifier implements Runnable {
	private final GpsStatusMonitor gpsTracker;
	private final int expectedStatus;

	GpsStatusNotifier(GpsStatusMonitor gpsTracker, int status) {
		this.gpsTracker = gpsTracker;
		this.expectedStatus = status;
	}

	public final void run() {
		System.out.println("GPSConnectionStatus=" + this.gpsTracker.state);
		if (this.expectedStatus != this.gpsTracker.state) {
			return;
		}

		synchronized(this.gpsTracker.listeners) {
			for(int i = 0; i < this.gpsTracker.listeners.size(); ++i) {
				IntListener listener;
				if ((listener = (IntListener)this.gpsTracker.listeners.elementAt(i)) != null) {
					listener.accept(this.expectedStatus);
				}
			}

		}
	}
}
