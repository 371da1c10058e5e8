/*
 * Repeatedly opens a Bluetooth or plain NMEA reader for one address on its own thread until stop
 * is called. Each pass starts the reader and then waits until the reader closes, stays idle for
 * over 5 seconds, or stop arrives. It then reports state 3 and pauses before retrying. Reader
 * callbacks, stop and the waits all synchronize on this object, while a static lock lets only one
 * instance run its loop at a time.
 */
package unnamed;

public final class ParserConnector implements Runnable, PositionProvider {

	final protected PositionTracker tracker;
	private String address;
	private int connectionType;
	private int retryDelay;
	private int timeout;
	private int maxRetries;
	private boolean connected;
	private TrackedEntry connection;
	private boolean running;
	private boolean active;
	private boolean monitoring;
	private int retryCount;

	/**
	 * The fifth argument is unused, and timeout is fixed at 5000 ms.
	 */
	public ParserConnector(PositionTracker tracker, String address, int connectionType, int retryDelay,
						   int ignored, int maxRetries) {
		this.tracker = tracker;
		this.running = true;
		this.address = address;
		this.connectionType = connectionType;
		this.retryDelay = retryDelay;
		this.timeout = 5000;
		this.maxRetries = maxRetries;
	}

	public final void start2() {
		final Thread thread;
		(thread = new Thread(this, "ParserConnector")).start();
	}

	public final synchronized void stop() {
		this.running = false;
		this.notifyAll();
	}

	/**
	 * Closures of an earlier reader are ignored, so only the current reader can end the wait.
	 */
	final synchronized void onConnectionClosed(TrackedEntry closed) {
		if (closed == this.connection) {
			this.tracker.updateState(this, 3);
			this.active = false;
			this.notifyAll();
		}
	}

	final synchronized void onConnectionOpened(TrackedEntry opened) {
		if (opened == this.connection) {
			this.connected = true;
			this.retryCount = 0;
		}
	}

	public final void run() {
		// only one connector may run at a time
		synchronized (LOCK) {
			while (connectorBusy) {
				try {
					LOCK.wait();
				} catch (InterruptedException e) {
					;
				}
			}

			connectorBusy = true;
		}

		try {
			this.monitoring = true;

			while (this.running) {
				this.active = true;
				switch (this.connectionType) {
					case 1:
						this.connection = new BluetoothNmeaReader(this.address, this.tracker, this);
						break;
					case 2:
						this.connection = new NmeaReader(this.address, this.tracker, this);
						break;
					default:
						this.tracker.updateState(this, 3);
						return;
				}

				this.connection.process();
				this.waitWhileActive();
				// Still active here only when stop ended the wait, so the reader has not yet been
				// finished.
				if (this.active) {
					this.connection.finish();
				}

				this.connection = null;
				System.gc();
				this.tracker.updateState(this, 3);
				this.sleepBeforeRetry();
			}
		} finally {
			if (this.connection != null) {
				this.connection.finish();
				this.waitWhileActive();
				this.connection = null;
			}

			System.gc();
			synchronized (LOCK) {
				connectorBusy = false;
				LOCK.notifyAll();
			}
		}
	}

	private synchronized void checkTimeout() {
		long lastTouched;
		// Zero means the reader has not recorded any activity yet, so no idle timeout applies.
		if ((lastTouched = this.connection.getLastTouched()) != 0L) {
			long elapsed;
			if ((elapsed = System.currentTimeMillis() - lastTouched) > 5000L) {
				this.connection.finish();
				this.active = false;
			}
		}
	}

	private synchronized void waitWhileActive() {
		while (this.active && this.running) {
			if (this.monitoring) {
				this.checkTimeout();

				try {
					if (this.active) {
						// The 10 s bound makes the loop recheck the 5 s idle limit even when no
						// notify arrives.
						this.wait(10000L);
					}
				} catch (InterruptedException e) {
					;
				}
			} else {
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}
		}

	}

	private synchronized void sleepBeforeRetry() {
		// With maxRetries 2, the two retries after an open wait timeout (5000 ms); the third finds
		// retryCount 2, clears connected and waits retryDelay instead.
		if (this.retryCount >= this.maxRetries) {
			this.connected = false;
		} else {
			this.retryCount++;
		}

		long delay = 1L;
		if (this.running && this.connected) {
			delay = (long) this.timeout;
		} else if (this.running) {
			delay = (long) this.retryDelay;
		}

		try {
			this.tracker.updateState(this, 9);
			this.wait(delay);
		} catch (InterruptedException e) {
			;
		}

	}

	private static boolean connectorBusy = false;
	private static final Object LOCK = new Object();

}
