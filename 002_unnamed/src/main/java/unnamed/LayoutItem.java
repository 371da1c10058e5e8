package unnamed;

/**
 * One guidance event along the route, kept in a TrackState. type says what it does when the
 * position (route distance, GameSettings.bufferA.weight) enters [minDistance, maxDistance] and has
 * not passed the event: 1 show label, 2 play the voice codes sounds[0..soundCount) (distanceFactor
 * is their play time in ms, so they start early by the distance covered meanwhile), 4 pass text to
 * the map view, 8 show manoeuvre markerId with value markerValue, 32 arrival, 64 show the sign
 * image of slot imageSlot of road imageRoute. Events of one group and type displace each other by
 * priority. -1 (MIN/MAX_VALUE for the window) marks unset values.
 */
public final class LayoutItem
{
	public int type;
	public boolean active;
	public boolean deferred;
	/** Route distance of the event. */
	public int position;
	public int minDistance;
	public int maxDistance;
	/** Time-based trigger: ms (scaled by speed) plus distanceOffset; -1 when unused. */
	public int timeOffset;
	public int distanceOffset;
	public int distanceFactor;
	public int group;
	public int priority;
	public int[] sounds;
	public int soundCount;
	public String label;
	public String text;
	public int markerId;
	public int markerValue;
	public int imageRoute;
	public int imageSlot;

	public LayoutItem()
	{
		this.sounds = new int[16];
		this.reset();
	}

	public final void reset()
	{
		this.type = 0;
		this.active = false;
		this.deferred = false;
		this.position = -1;
		this.minDistance = Integer.MIN_VALUE;
		this.maxDistance = Integer.MAX_VALUE;
		this.timeOffset = -1;
		this.distanceOffset = 0;
		this.distanceFactor = -1;
		this.group = 0;
		this.priority = 0;
		this.soundCount = 0;
		this.label = null;
		this.text = null;
		this.markerId = -1;
		this.markerValue = -1;
		this.imageRoute = 0;
		this.imageSlot = -1;
	}
}
