/*
 * Stand-in for a phone's built-in GPS behind JSR-179: a LocationProvider that answers with the
 * fixes of a Track (see LocationProvider.getInstance, which hands it out when the system property
 * gps.track is set). It is always AVAILABLE; a listener gets the fix in force every interval
 * seconds (1 when the caller leaves the interval to the provider) on the provider's own thread.
 */
package stubs.gps;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class TrackLocationProvider extends LocationProvider implements Runnable {
	private final Track track;
	private LocationListener listener;
	private int interval;
	private Thread thread;

	public TrackLocationProvider(final Track a_track) {
		this.track = a_track;
	}

	public int getState() {
		return AVAILABLE;
	}

	/** Aborts pending getLocation requests: this provider has none, it only feeds a listener. */
	public void reset() {
	}

	/**
	 * a_interval -1 means the provider's own interval (one fix a second), 0 no location updates;
	 * a null listener stops the updates. Timeout and maximum age do not matter: fixes are never late.
	 */
	public synchronized void setLocationListener(final LocationListener a_listener, final int a_interval,
			final int a_timeout, final int a_maxAge) {
		this.listener = a_listener;
		this.interval = a_interval == -1 ? 1 : a_interval;
		this.thread = null;
		if (a_listener != null && this.interval != 0) {
			this.thread = new Thread(this, "LocationProvider");
			this.thread.setDaemon(true);
			this.thread.start();
		}
		notifyAll();
	}

	public void run() {
		while (true) {
			final LocationListener l_listener;
			final long l_period;
			synchronized (this) {
				if (this.thread != Thread.currentThread()) {
					return;
				}
				l_listener = this.listener;
				l_period = this.interval * 1000L;
			}
			l_listener.locationUpdated(this, location(this.track.fixAt(System.currentTimeMillis())));
			synchronized (this) {
				try {
					if (this.thread == Thread.currentThread()) {
						wait(l_period);
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** The JSR-179 view of a fix: accuracies from the dilution of precision, speed in m/s. */
	public static Location location(final Fix a_fix) {
		return new Location(new QualifiedCoordinates(a_fix.latitude, a_fix.longitude, a_fix.altitude,
				a_fix.hdop * Fix.UERE, a_fix.vdop * Fix.UERE), a_fix.speedMetresPerSecond(), a_fix.course);
	}
}
