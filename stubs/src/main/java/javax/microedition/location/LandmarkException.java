/*
 * Stand-in for JSR-179's LandmarkException (no registry serves the location API).
 */
package javax.microedition.location;

public class LandmarkException extends Exception {
	public LandmarkException() {}

	public LandmarkException(final String a_message) {
		super(a_message);
	}
}
