/*
 * Stand-in for JSR-179's LocationListener (no registry serves the location API).
 */
package javax.microedition.location;

public interface LocationListener {
	void locationUpdated(LocationProvider a_provider, Location a_location);

	void providerStateChanged(LocationProvider a_provider, int a_newState);
}
