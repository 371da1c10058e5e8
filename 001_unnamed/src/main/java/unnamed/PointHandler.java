package unnamed;

/**
 * Receives the position snapshots that PositionTracker broadcasts through StateSnapshotTask.
 */
public interface PointHandler {

	/**
	 * @param latRaw  latitude, degrees scaled by 2^32 / 360
	 * @param lonRaw  longitude, degrees scaled by 2^32 / 360
	 * @param speed   speed in knots, -1 when unknown
	 * @param heading heading in degrees, -1 when unknown
	 * @param state   state of the position source (2 = fix)
	 * @param mode    accuracy class of the fix (1 best to 4 unknown)
	 */
	public void handleEvent(int latRaw, int lonRaw, float speed, short heading, short state, byte mode);

}
