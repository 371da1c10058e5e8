/*
 * Stand-in for JSR-179's LocationException (no registry serves the location API).
 */
package javax.microedition.location;

public class LocationException extends Exception {
	public LocationException() {}

	public LocationException(final String a_message) {
		super(a_message);
	}
}
