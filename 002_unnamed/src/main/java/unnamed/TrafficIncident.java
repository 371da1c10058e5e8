/*
 * Holds the fields of one traffic incident, which can be reset for reuse, and maps incident types
 * to their icon resource paths.
 */
package unnamed;

public final class TrafficIncident {
	public int type;
	public int lane;
	public int startKm;
	public int endKm;
	public int speed;
	public int delay;
	public String label;
	public short severity;
	public int count;
	public int level;

	public TrafficIncident() {
		reset();
	}

	/**
	 * The kilometre range, speed and delay reset to -1, while the other numbers reset to 0.
	 */
	public final void reset() {
		type = 0;
		lane = 0;
		startKm = -1;
		endKm = -1;
		speed = -1;
		delay = -1;
		label = null;
		severity = 0;
		count = 0;
		level = 0;
	}

	/**
	 * Types 1 to 6 have icons. Any other type, including the reset value 0, returns null.
	 */
	public static String getIconPath(int type) {
		String s = null;
		switch (type) {
			case 1:
				s = "/i/traffic/accident.png";
				break;
			case 2:
				s = "/i/traffic/closed.png";
				break;
			case 3:
				s = "/i/traffic/general.png";
				break;
			case 4:
				s = "/i/traffic/construction.png";
				break;
			case 5:
				s = "/i/traffic/traffic_high.png";
				break;
			case 6:
				s = "/i/traffic/traffic_low.png";
				break;
		}
		return s;
	}
}
