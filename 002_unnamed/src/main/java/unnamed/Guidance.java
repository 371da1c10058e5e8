package unnamed;

/**
 * Matches each GPS fix to the route held by the engine and describes the result in a PathState
 * (GameSettings.bufferA), which RouteThread turns into guidance:
 * kind 1 on the route, with heading the route road (signed by travel direction), startX the
 * distance travelled along that road, weight the distance still to go to the destination and
 * flags the time still to go (s), also at the destination (the route's arrival event ends
 * guidance); kind 2 not yet on the route (before the first match) and kind 3 off it after a match
 * (RouteThread then asks for a new route), with height the distance to the nearest route point,
 * width the bearing to it and depth the road it lies on; kind 6 without a valid fix; kind 0
 * without a route. speed and endY always carry the fix's speed (tenths of m/s) and heading,
 * startY and endX its local x, y (m) once a route is held.
 * Roads are searched forward from the last matched road, and along the whole route when none of
 * those is near.
 */
public final class Guidance
{
	/** Roads tried ahead of the last match before the whole route is scanned. */
	private static final int LOOKAHEAD = 40;
	/** Upper bound of roads walked along a route, against broken links. */
	private static final int MAX_ROADS = 4000;
	/** Largest gap (m) between fix and route that still counts as on the route. */
	private static final int RADIUS = 40;

	private MapEngine engine;
	private final ActorState geometry = new ActorState();
	private final StateSnapshot record = new StateSnapshot();
	private final int[] local = new int[2];
	private final int[] projection = new int[3];
	private int lastRoad;
	private boolean matched;
	private int startLat;
	private int startLon;

	// best candidate of the current search
	private int bestRoad;
	private long bestDistSq;
	private int bestSegment;

	/** Takes the engine that holds the route. */
	public final void update(MapEngine engine)
	{
		this.engine = engine;
		this.clear();
	}

	/**
	 * Starts matching a new route: the position where it starts (lat, lon, degrees x 1e6; 0, 0
	 * when unknown), which is the target shown until the route is first reached, and the route
	 * settings it was requested with (RouteConfig duration, distance, delay: 300, 600, 600 by
	 * default, no road's width, so none is the on-route tolerance) and active are not needed here.
	 */
	public final void update(int lat, int lon, int duration, int distance, int delay, boolean active)
	{
		this.reset();
		this.startLat = lat;
		this.startLon = lon;
	}

	/** Forgets the last match, as after a change of GPS source. */
	public final void reset()
	{
		this.lastRoad = 0;
		this.matched = false;
	}

	/** Forgets the route, as when a new one arrives or guidance is cancelled. */
	public final void clear()
	{
		this.reset();
		this.startLat = 0;
		this.startLon = 0;
	}

	/** Matches fix to the route and writes the result into out. */
	public final void update(RecordState fix, PathState out)
	{
		out.reset();
		out.speed = fix.speedTenths < 0 ? 0 : fix.speedTenths;
		out.endY = fix.heading < 0 ? 0 : fix.heading;
		if (fix.flags != 1 || fix.startTime == Integer.MIN_VALUE || fix.endTime == Integer.MIN_VALUE)
		{
			out.kind = 6;
			return;
		}
		int[] starts;
		if (this.engine == null || !this.engine.isOpen() || (starts = this.engine.getIndices()) == null || starts.length == 0)
		{
			out.kind = 0;
			return;
		}
		RouteGuide.matchPosition(fix.startTime, fix.endTime, this.local);
		int x = this.local[0];
		int y = this.local[1];
		out.startY = x;
		out.endX = y;
		this.bestRoad = 0;
		this.bestDistSq = Long.MAX_VALUE;
		if (this.lastRoad != 0)
			this.search(this.lastRoad, LOOKAHEAD, x, y);
		if (this.bestRoad == 0 || this.bestDistSq > (long) RADIUS * RADIUS)
			this.search(this.engine.getStatus(), MAX_ROADS, x, y);
		if (this.bestRoad == 0)
		{
			out.kind = 0;
			return;
		}
		int road = this.bestRoad;
		if (this.engine.setObject(road, this.geometry) != 1 || this.engine.addRecord(road, this.record) != 1)
		{
			out.kind = 0;
			return;
		}
		int length = RouteGuide.pathLength(this.geometry);
		if (this.geometry.count > 1)
			RouteGuide.projectOntoSegment(x, y, this.geometry, this.bestSegment, true, this.projection);
		else
		{
			this.projection[0] = this.geometry.priorities[0];
			this.projection[1] = this.geometry.timers[0];
			this.projection[2] = 0;
		}
		int along = road > 0 ? this.projection[2] : length - this.projection[2];
		if (along < 0)
			along = 0;
		else if (along > length)
			along = length;
		int distance = MathUtil.isqrt(this.bestDistSq);
		out.heading = road;
		out.startX = along;
		out.depth = road;
		if (distance > RADIUS)
		{
			out.kind = (byte) (this.matched ? 3 : 2);
			int tx = this.projection[0];
			int ty = this.projection[1];
			// Before the first match the way leads to where the route starts, when that is known.
			if (!this.matched && (this.startLat != 0 || this.startLon != 0))
			{
				RouteGuide.matchPosition(this.startLat, this.startLon, this.local);
				if (this.local[0] != -1 || this.local[1] != -1)
				{
					tx = this.local[0];
					ty = this.local[1];
					distance = MathUtil.isqrt(RecordList.squaredDistance(x, y, tx, ty));
				}
			}
			out.height = distance;
			out.width = RecordList.bearing(x, y, tx, ty);
			return;
		}
		this.matched = true;
		this.lastRoad = road;
		int remaining = this.remainingFrom(this.record, length) - along;
		if (remaining < 0)
			remaining = 0;
		out.weight = remaining;
		out.flags = this.timeLeft(this.record, length, remaining);
		out.height = distance;
		out.kind = 1;
	}

	/** Walks up to count roads of the route from road on, keeping the one nearest to (x, y). */
	private void search(int road, int count, int x, int y)
	{
		StateSnapshot snap = this.record;
		while (road != 0 && count-- > 0)
		{
			if (this.engine.addRecord(road, snap) != 1 || this.engine.setObject(road, this.geometry) != 1)
				return;
			ActorState g = this.geometry;
			for (int i = 0; i < g.count; i++)
			{
				long d;
				int segment = i;
				if (g.count == 1)
					d = RecordList.squaredDistance(x, y, g.priorities[0], g.timers[0]);
				else if (i < g.count - 1)
					d = RecordList.segmentDistance(x, y, g.priorities[i], g.timers[i], g.priorities[i + 1], g.timers[i + 1]) & 0xFFFFFFFFL;
				else
					break;
				if (d < this.bestDistSq)
				{
					this.bestDistSq = d;
					this.bestRoad = road;
					this.bestSegment = segment;
				}
			}
			road = snap.level;
		}
	}

	/** Distance to the destination from the start of the road in snap. */
	private int remainingFrom(StateSnapshot snap, int length)
	{
		if (snap.score >= 0)
			return snap.score;
		// Without a stored score the lengths of the roads still ahead are added up.
		int total = length;
		StateSnapshot next = new StateSnapshot();
		ActorState shape = new ActorState();
		int road = snap.level;
		int count = MAX_ROADS;
		while (road != 0 && count-- > 0 && this.engine.addRecord(road, next) == 1 && this.engine.setObject(road, shape) == 1)
		{
			total += RouteGuide.pathLength(shape);
			road = next.level;
		}
		return total;
	}

	/** Time (s) to the destination, from the stored time at the road's start; -1 when unknown. */
	private int timeLeft(StateSnapshot snap, int length, int remaining)
	{
		if (snap.turns < 0 || snap.score <= 0)
			return -1;
		return (int) ((long) snap.turns * remaining / snap.score);
	}
}
