/*
 * Stand-in for JSR-179's Coordinates (no registry serves the location API): a WGS84 point with
 * the great-circle distance and initial bearing to another one.
 */
package javax.microedition.location;

public class Coordinates {
	private static final double EARTH_RADIUS = 6371000.0;

	private final double latitude;
	private final double longitude;
	private final float altitude;

	public Coordinates(final double a_latitude, final double a_longitude, final float a_altitude) {
		this.latitude = a_latitude;
		this.longitude = a_longitude;
		this.altitude = a_altitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public float getAltitude() {
		return this.altitude;
	}

	/** Metres along the great circle (haversine). */
	public float distance(final Coordinates a_to) {
		final double l_lat1 = Math.toRadians(this.latitude);
		final double l_lat2 = Math.toRadians(a_to.latitude);
		final double l_dLat = l_lat2 - l_lat1;
		final double l_dLon = Math.toRadians(a_to.longitude - this.longitude);
		final double l_a = Math.sin(l_dLat / 2) * Math.sin(l_dLat / 2)
				+ Math.cos(l_lat1) * Math.cos(l_lat2) * Math.sin(l_dLon / 2) * Math.sin(l_dLon / 2);
		return (float) (2 * EARTH_RADIUS * Math.atan2(Math.sqrt(l_a), Math.sqrt(1 - l_a)));
	}

	/** Initial bearing in degrees clockwise from north, 0 to 360. */
	public float azimuthTo(final Coordinates a_to) {
		final double l_lat1 = Math.toRadians(this.latitude);
		final double l_lat2 = Math.toRadians(a_to.latitude);
		final double l_dLon = Math.toRadians(a_to.longitude - this.longitude);
		final double l_y = Math.sin(l_dLon) * Math.cos(l_lat2);
		final double l_x = Math.cos(l_lat1) * Math.sin(l_lat2) - Math.sin(l_lat1) * Math.cos(l_lat2) * Math.cos(l_dLon);
		final double l_deg = Math.toDegrees(Math.atan2(l_y, l_x));
		return (float) (l_deg < 0 ? l_deg + 360 : l_deg);
	}
}
