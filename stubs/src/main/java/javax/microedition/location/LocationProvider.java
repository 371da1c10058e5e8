/*
 * Stand-in for JSR-179's LocationProvider (no registry serves the location API). The emulated
 * phone has a built-in GPS only when the system property gps.track names a track (a file or a
 * class-path resource such as /gps/track.csv): getInstance then hands out a provider replaying
 * that track (stubs.gps.TrackLocationProvider); without it getInstance finds no provider.
 */
package javax.microedition.location;

import java.io.IOException;

import stubs.gps.Track;
import stubs.gps.TrackLocationProvider;

public abstract class LocationProvider {
	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	protected LocationProvider() {}

	/** A provider that meets the criteria, or null when there is none; an unreadable track is out of service. */
	public static LocationProvider getInstance(final Criteria a_criteria) throws LocationException {
		final String l_track = System.getProperty(Track.PROPERTY);
		if (l_track == null || l_track.length() == 0) {
			return null;
		}
		try {
			return new TrackLocationProvider(Track.shared(l_track));
		} catch (IOException e) {
			throw new LocationException(e.getMessage());
		}
	}

	public abstract int getState();

	public abstract void reset();

	public abstract void setLocationListener(LocationListener a_listener, int a_interval, int a_timeout, int a_maxAge);
}
