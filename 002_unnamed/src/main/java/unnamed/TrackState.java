package unnamed;

/**
 * A stretch of the route ahead, built by the navigator (ManeuverFinder.evaluate): the road ids it runs
 * over (segments[0..segmentCount), signed by direction), the route distances where it starts and
 * ends, the offset on the last road where it stops (-1 at the road's end: the next stretch starts
 * there or on the road after it), and its guidance events items[0..size). currentIndex is the route
 * distance still to go at its manoeuvre; offRoute marks a stretch built while the position was off
 * the route.
 */
public final class TrackState
{
	public LayoutItem[] items;
	public int size;
	public int[] segments;
	public int segmentCount;
	public int startDistance;
	public int endDistance;
	public int endOffset;
	public int currentIndex;
	public boolean offRoute;

	public TrackState()
	{
		this.items = new LayoutItem[40];
		for (int i = 0; i < this.items.length; i++)
			this.items[i] = new LayoutItem();
		this.segments = new int[64];
		this.reset();
	}

	/** Empties the stretch; callers reset the events themselves. */
	public final void reset()
	{
		this.size = 0;
		this.segmentCount = 0;
		this.startDistance = 0;
		this.endDistance = 0;
		this.endOffset = -1;
		this.currentIndex = 0;
		this.offRoute = false;
	}

	/** Returns the next free event, growing the array when needed. */
	public final LayoutItem addItem()
	{
		if (this.size == this.items.length)
		{
			LayoutItem[] grown = new LayoutItem[this.size + 20];
			System.arraycopy(this.items, 0, grown, 0, this.size);
			for (int i = this.size; i < grown.length; i++)
				grown[i] = new LayoutItem();
			this.items = grown;
		}
		LayoutItem item = this.items[this.size++];
		item.reset();
		return item;
	}

	/** True when the road id is one of the stretch's segments. */
	public final boolean hasSegment(int id)
	{
		for (int i = 0; i < this.segmentCount; i++)
			if (this.segments[i] == id)
				return true;
		return false;
	}

	/** Appends a road id, growing the array when needed. */
	public final void addSegment(int id)
	{
		if (this.segmentCount == this.segments.length)
		{
			int[] grown = new int[this.segmentCount + 32];
			System.arraycopy(this.segments, 0, grown, 0, this.segmentCount);
			this.segments = grown;
		}
		this.segments[this.segmentCount++] = id;
	}
}
