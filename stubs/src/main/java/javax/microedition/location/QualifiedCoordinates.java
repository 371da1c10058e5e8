/*
 * Stand-in for JSR-179's QualifiedCoordinates (no registry serves the location API).
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
	private final float horizontalAccuracy;
	private final float verticalAccuracy;

	public QualifiedCoordinates(final double a_latitude, final double a_longitude, final float a_altitude,
			final float a_horizontalAccuracy, final float a_verticalAccuracy) {
		super(a_latitude, a_longitude, a_altitude);
		this.horizontalAccuracy = a_horizontalAccuracy;
		this.verticalAccuracy = a_verticalAccuracy;
	}

	public float getHorizontalAccuracy() {
		return this.horizontalAccuracy;
	}

	public float getVerticalAccuracy() {
		return this.verticalAccuracy;
	}
}
