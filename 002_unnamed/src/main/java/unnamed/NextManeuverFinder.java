package unnamed;

/**
 * The route navigator (ManeuverFinder) of RouteThread and PathSearchTask: from a position on the route
 * it builds the stretch up to the next manoeuvre into a TrackState, using PathPlanner to find and
 * classify the manoeuvre and RouteSigns to name roads and compose the voice instruction. Route
 * distances are distances still to go to the destination, so they fall while driving.
 * The stretch lists the roads it runs over, ending with the road whose end is the manoeuvre (and
 * the roads inside a manoeuvre such as a roundabout), its start (endDistance) and end
 * (startDistance, where the manoeuvre is completed), and the events the mask asks for:
 * 8 the manoeuvre icon, 1 the name of the road taken, 2 voice instructions, 32 arrival.
 */
public final class NextManeuverFinder implements ManeuverFinder
{
	/** Longest stretch (m) searched for the next manoeuvre. */
	private static final int MAX_DISTANCE = 50000;
	/** Distance (m) before the manoeuvre of the last ("now") instruction. */
	private static final int NOW_DISTANCE = 30;

	private MapEngine engine;
	private ObjectPool pool;
	/** 0: only the final instruction; 1: also the one before it; 2 or more: also an early one. */
	private int verbosity = 2;
	private final StateSnapshot snap = new StateSnapshot();
	private final int[] pathBuf = new int[1];
	private final CodeBuffer voice = new CodeBuffer();

	/** Takes the engine holding the route; the other arguments are not needed here. */
	public final void showMessage(MapEngine store, boolean canCancel, String title)
	{
		this.engine = store;
		this.pool = new ObjectPool();
	}

	/** Sets how many voice instructions lead up to a manoeuvre (see verbosity). */
	public final void select(int sessionId)
	{
		this.verbosity = sessionId;
	}

	/**
	 * True while the position is on one of the stretch's roads and has not yet passed the end of
	 * the stretch.
	 */
	public final boolean canMove(PathState state, TrackState track)
	{
		if (track.segmentCount <= 0 || track.offRoute || (state.kind != 1 && state.kind != 4))
			return false;
		return track.hasSegment(state.heading) && state.weight >= track.startDistance;
	}

	/**
	 * Builds into to the stretch from the position in state (heading the road, startX the
	 * distance along it). mask selects the event types. isClosed keeps a partly loaded route
	 * waiting (-4) instead of failing. Returns 1 when a stretch was built, -1 or -2 when no
	 * manoeuvre could be found, -3 when the position's road is not part of the route, -4 while
	 * route data is still missing. from and hasNext are not needed here.
	 */
	public final int evaluate(PathState state, TrackState from, TrackState to, boolean hasNext, boolean isClosed, int mask)
	{
		to.reset();
		if (this.engine == null || !this.engine.isOpen())
			return -4;
		int road = state.heading;
		int along = state.startX < 0 ? 0 : state.startX;
		if (road == 0 || this.engine.addRecord(road, this.snap) != 1)
			return -3;
		int startRemaining = this.snap.score >= 0 ? this.snap.score - along : state.weight;
		PathPlanner planner = new PathPlanner(this.pool, this.engine);
		try
		{
			int found = planner.findPath(road, along + 1, MAX_DISTANCE, isClosed, this.pathBuf);
			if (found != 1)
				return found;
			to.addSegment(road);
			for (int i = 0; i < planner.pending.count; i++)
				this.addRoad(to, planner.pending.items[i]);
			// The road left by the manoeuvre is the last one of history; it is not part of the
			// stretch.
			int last = planner.mode == 5 ? planner.history.count : planner.history.count - 1;
			for (int i = 0; i < last; i++)
				this.addRoad(to, planner.history.items[i]);
			int turnPoint = planner.offsetA < 0 ? 0 : planner.offsetA;
			int end = planner.offsetB < 0 ? turnPoint : planner.offsetB;
			to.endDistance = startRemaining;
			to.startDistance = end < turnPoint ? end : turnPoint;
			to.currentIndex = turnPoint;
			to.endOffset = -1;

			ActorState exit = this.pool.acquireData();
			boolean haveExit = planner.mode != 5 && this.engine.getObject(planner.endNode.key, exit) == 1;
			TextCursor primary = haveExit ? RouteSigns.findPreferredEntry(exit) : null;
			TextCursor secondary = haveExit ? exit.findSlot(2) : null;
			TextCursor labeled = haveExit ? exit.findSlot(3) : null;

			if ((mask & 8) != 0)
			{
				LayoutItem item = to.addItem();
				item.type = 8;
				item.active = true;
				item.position = startRemaining;
				item.markerId = planner.selectFrame(true, planner.variant);
				item.markerValue = -1;
			}
			if ((mask & 1) != 0)
			{
				LayoutItem item = to.addItem();
				item.type = 1;
				item.active = true;
				item.position = startRemaining;
				item.label = primary != null ? RouteSigns.formatRouteName(primary, secondary, null) : "";
				item.text = item.label;
			}
			if ((mask & 2) != 0)
			{
				int base = RouteSigns.getBaseLimit(planner);
				int near = turnPoint + base;
				int early = turnPoint + 4 * base;
				int now = turnPoint + NOW_DISTANCE;
				if (this.verbosity >= 2 && startRemaining > near + base)
					this.addVoice(to, planner, 1, early, near + base / 2, early + base, primary, secondary, labeled);
				if (this.verbosity >= 1 && startRemaining > now + NOW_DISTANCE)
					this.addVoice(to, planner, 3, near, now + NOW_DISTANCE, near + base / 2, primary, secondary, labeled);
				this.addVoice(to, planner, 4, now, turnPoint, now + NOW_DISTANCE, primary, secondary, labeled);
			}
			if ((mask & 32) != 0 && planner.mode == 5)
			{
				LayoutItem item = to.addItem();
				item.type = 32;
				item.active = true;
				item.position = turnPoint;
				item.maxDistance = turnPoint + NOW_DISTANCE;
			}
			this.pool.releaseData(exit);
			return 1;
		}
		finally
		{
			planner.release();
		}
	}

	private void addRoad(TrackState track, int id)
	{
		if (!track.hasSegment(id))
			track.addSegment(id);
	}

	/**
	 * Adds a voice instruction for the manoeuvre: modifier 1 an early notice, 3 the approach
	 * (with the sign text), 4 the manoeuvre itself. It plays at route distance position, only
	 * while the distance to go lies in [min, max].
	 */
	private void addVoice(TrackState track, PathPlanner planner, int modifier, int position, int min, int max,
			TextCursor primary, TextCursor secondary, TextCursor labeled)
	{
		CodeBuffer codes = this.voice;
		codes.length = 0;
		// Roundabouts (mode 2) give the exit as the direction, counted in eighths of a turn.
		int direction = planner.mode == 2 ? (planner.turnAngle + 22) / 45 : planner.tier;
		RouteSigns.writeSignInstruction(planner.mode, modifier, direction, planner.kind, false, codes, primary, 0,
				secondary, labeled, planner.variant, planner.flipped);
		if (codes.length <= 0)
			return;
		LayoutItem item = track.addItem();
		item.type = 2;
		item.active = true;
		item.group = 1;
		item.priority = modifier;
		item.position = position;
		item.minDistance = min;
		item.maxDistance = max;
		if (item.sounds.length < codes.length)
			item.sounds = new int[codes.length];
		System.arraycopy(codes.codes, 0, item.sounds, 0, codes.length);
		item.soundCount = codes.length;
	}
}
