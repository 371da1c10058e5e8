/*
 * Stand-in for JSR-179's Location (no registry serves the location API): one fix.
 */
package javax.microedition.location;

public class Location {
	private final QualifiedCoordinates coordinates;
	private final float speed;
	private final float course;

	/** A fix; null coordinates make an invalid location. */
	public Location(final QualifiedCoordinates a_coordinates, final float a_speed, final float a_course) {
		this.coordinates = a_coordinates;
		this.speed = a_speed;
		this.course = a_course;
	}

	public boolean isValid() {
		return this.coordinates != null;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return this.coordinates;
	}

	/** Ground speed in metres per second. */
	public float getSpeed() {
		return this.speed;
	}

	/** Course in degrees clockwise from north. */
	public float getCourse() {
		return this.course;
	}
}
