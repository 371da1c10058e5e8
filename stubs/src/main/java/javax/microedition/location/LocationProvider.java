/*
 * Stand-in for JSR-179's LocationProvider (no registry serves the location API). The emulated
 * phone has no built-in GPS, so getInstance finds no provider.
 */
package javax.microedition.location;

public abstract class LocationProvider {
	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	protected LocationProvider() {}

	/** A provider that meets the criteria, or null when there is none. */
	public static LocationProvider getInstance(final Criteria a_criteria) throws LocationException {
		return null;
	}

	public abstract int getState();

	public abstract void reset();

	public abstract void setLocationListener(LocationListener a_listener, int a_interval, int a_timeout, int a_maxAge);
}
