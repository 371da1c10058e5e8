/*
 * Gathers GPS fixes, connection status, located points and route progress, and turns them into
 * position updates for the host and display values that other code reads through the synchronized
 * getters. The constructor registers this object with the tracker, the status setter and the
 * search service. handleEvent takes raw fixes, while refresh takes snapped positions and map
 * settings from the route state and then calls updateRouteInfo, which derives the distance text,
 * unit suffix, icon, lane images and turn labels. The public fields status and gpsFix are not set
 * by the constructor and must be assigned before handleEvent or refresh runs.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NavigationState implements IntListener, PointHandler, ProgressListener, Consumer {
	public Positioning gpsFix;
	private final AppState host;
	public RouteState status;
	private final GpsTracker clock;
	private LaneImageFactory resources;
	/**
	 * Reused for each distance formatting so an update does not allocate a new buffer.
	 */
	private StringBuffer textBuffer = new StringBuffer();
	public NavigationController settings;
	/**
	 * Set by accept(int) from the connection status and starts at 4.
	 */
	int mode;
	private boolean active;
	private Picture currentIcon;
	/**
	 * Last route changeCount seen, so the icon is rebuilt only when the route changes.
	 */
	private long lastUpdate;
	private boolean hasImages = false;
	/**
	 * Step whose lane images currently fill imageSlots, compared by reference.
	 */
	private RouteStep imageSet = null;
	private Picture[] imageSlots = null;
	private String distanceText = " ";
	/**
	 * Holds the unit suffix chosen in updateRouteInfo; a suffix that differs from it counts as a
	 * change and forces the distance text to be reformatted.
	 */
	private String durationText = " ";
	private String nextStreet;
	private String nextRoad;
	private boolean hasRoute = false;
	private LabeledValue primaryTurn = null;
	private LabeledValue secondaryTurn = null;
	/**
	 * Distance last formatted into distanceText.
	 */
	private int lastUnitDistance;
	private int turnIndex = 0;
	private boolean ready;
	float bearing;
	private int fixType;
	private int satelliteCount;
	private int speed;
	private int latitude;
	private int longitude;

	public NavigationState(AppState host, NavigationController settings) {
		this.host = host;
		this.settings = settings;
		this.resources = this.settings.getDataSource();
		this.clock = this.settings.getEventTransceiver();
		this.mode = 4;
		this.clock.addListener(this);
		this.settings.getStatusSetter().addListener(this);
		this.settings.getSearchService().addListener(this);
	}

	/**
	 * Fresh means the tracker is ready and its last fix is under 10000 ms old, so a fix 9999 ms
	 * old passes and one 10000 ms old does not.
	 */
	public final boolean isGpsFresh() {
		return this.clock.isReady() && System.currentTimeMillis() - this.clock.getFixTime() < 10000L;
	}

	public final synchronized int getSpeed() {
		return this.speed;
	}

	public final void handleEvent(int lat, int lon, float newBearing, short speed, short newFixType, byte satellites) {
		synchronized(this) {
			this.fixType = newFixType;
			this.satelliteCount = satellites;
			this.bearing = newBearing;
			// A fix that fails isUsable still updates fix type, satellites and bearing, but leaves
			// position and speed unchanged.
			if (PositionTracker.isUsable(this.satelliteCount, this.fixType)) {
				// While an unfinished route is aligned and the controller mode is not 1, raw
				// coordinates are dropped because refresh supplies snapped ones.
				if (!this.status.finished && this.status.state == 3 && this.status.aligned) {
					this.clock.hasPending();
					if (this.settings.getMode() != 1) {
						return;
					}
				}

				this.latitude = lat;
				this.longitude = lon;
				this.speed = speed;
				// The position goes to the host unless the queue exists, has no recent frames, and
				// the host is both paused and idle.
				if (this.gpsFix.eventQueue == null || this.gpsFix.eventQueue.hasRecentFrames() || !this.host.isPaused() || !this.host.isIdle()) {
					this.host.setPosition(this.latitude, this.longitude, this.speed, -1);
				}

			}
		}
	}

	/**
	 * Status 0, 1 or any unknown value gives mode 4, 2 gives 5 and 3 gives 6; the map view is
	 * updated on every call, even when the mode is unchanged.
	 */
	public final void accept(int status) {
		switch(status) {
		case 0:
		case 1:
			this.mode = 4;
			break;
		case 2:
			this.mode = 5;
			break;
		case 3:
			this.mode = 6;
			break;
		default:
			this.mode = 4;
		}

		this.host.mapView.update();
	}

	/**
	 * Runs only while the route is unfinished and in state 3. It pushes route values into the map
	 * view and, when aligned with a controller mode other than 1, takes snapped coordinates from
	 * gpsFix.
	 */
	public final synchronized void refresh() {
		if (!this.status.finished && this.status.state == 3) {
			this.host.mapView.setLevel2(this.status.startValue);
			this.host.mapView.setGridSize((int)this.clock.speed);
			this.host.mapView.setSpeed(this.status.speedRange);
			this.host.mapView.setMode(this.status.distance);
			this.nextStreet = this.status.roadName;
			this.nextRoad = this.status.startLabel;
			this.clock.hasPending();
			if (this.status.aligned && this.settings.getMode() != 1) {
				// The value stored as speed is gpsFix's heading while slowing and the tracker's
				// heading otherwise.
				this.speed = this.status.slowing ? (int)this.gpsFix.heading : (int)this.clock.heading;
				this.latitude = this.gpsFix.snappedY;
				this.longitude = this.gpsFix.snappedX;
				if (this.gpsFix.eventQueue == null || this.gpsFix.eventQueue.hasRecentFrames() || !this.host.isPaused() || !this.host.isIdle()) {
					this.host.setPosition(this.latitude, this.longitude, this.speed, -1);
				}
			}

			this.updateRouteInfo();
		}
	}

	final synchronized boolean isReady() {
		return this.ready;
	}

	final synchronized boolean isActive() {
		return this.active;
	}

	final synchronized String getDistanceText() {
		return this.distanceText;
	}

	final synchronized String getDurationText() {
		return this.durationText;
	}

	final synchronized Picture getCurrentIcon() {
		return this.currentIcon;
	}

	final synchronized boolean hasImages() {
		return this.hasImages;
	}

	final synchronized Picture[] getImageSlots() {
		return this.imageSlots;
	}

	public final synchronized void setTurnIndex(int index) {
		this.turnIndex = index;
	}

	public final synchronized boolean hasRoute() {
		return this.hasRoute;
	}

	public final synchronized LabeledValue getPrimaryTurn() {
		return this.primaryTurn;
	}

	public final synchronized LabeledValue getSecondaryTurn() {
		return this.secondaryTurn;
	}

	final synchronized String getNextStreet() {
		return this.nextStreet;
	}

	final synchronized String getNextRoad() {
		return this.nextRoad;
	}

	public final void updateRouteInfo() {
		// Leaving state 3 clears ready, so readers stop using values from the earlier route.
		if (this.status.state != 3) {
			this.ready = false;
			return;
		}

		MapEntry entry;
		boolean closed;
		long timestamp;
		RouteStep laneStep;
		LabeledValue primary;
		LabeledValue secondary;
		boolean showLanes;
		boolean showTurns;
		// Route fields are copied under the route's lock so that all the values come from one
		// consistent moment.
		synchronized(this.status) {
			entry = this.status.leg;
			closed = this.status.finished;
			timestamp = this.status.changeCount;
			UnitStrings formatter = UnitStrings.defaultInstance;
			int distance = this.status.distance;
			String unit;
			// Systems 1 and 2 scale distance by 100/1609 and use the short suffix up to 50 or 15
			// scaled units; distance 800 scales to 49, so it is short under system 1 and long
			// under system 2. Other systems use the short suffix while distance+5 stays below
			// 1000, so 994 is short and 995 is long.
			switch(formatter.unitSystem) {
			case 1: {
				int converted = distance * 100 / 1609;
				unit = converted <= 1000 && converted <= 50 ? formatter.shortUnitSuffix : formatter.longUnitSuffix;
				break;
			}
			case 2: {
				int converted = distance * 100 / 1609;
				unit = converted <= 1000 && converted <= 15 ? formatter.shortUnitSuffix : formatter.longUnitSuffix;
				break;
			}
			default:
				unit = distance + 5 < 1000 ? formatter.shortUnitSuffix : formatter.longUnitSuffix;
			}

			boolean changed = false;
			if (this.durationText != null && unit.equals(this.durationText)) {
				changed = false;
			} else {
				this.durationText = unit;
				changed = true;
			}

			// The text is rebuilt only when the distance or the suffix changed; otherwise the
			// previous string is kept.
			if (this.lastUnitDistance != this.status.distance || changed) {
				this.textBuffer.setLength(0);
				formatter.appendDistance(this.status.distance, this.textBuffer, false);
				this.distanceText = this.textBuffer.toString();
				this.lastUnitDistance = this.status.distance;
			}

			laneStep = this.status.step;
			primary = this.status.zone;
			secondary = this.status.nextZone;
			showLanes = this.status.onRampFlag;
			showTurns = this.status.inZone;
		}

		this.active = closed;
		// A finished route shows default icon 29, and otherwise the icon comes from the current
		// leg.
		if (this.lastUpdate != timestamp) {
			this.lastUpdate = timestamp;
			if (closed) {
				this.currentIcon = GraphicsFactory.getInstance().wrapImage(this.resources.getDefaultIcon(29));
			} else {
				this.currentIcon = GraphicsFactory.getInstance().wrapImage(this.resources.getIcon(entry));
			}
		}

		if (showLanes) {
			// Lane images are rebuilt only for a different step object, so a change of turnIndex
			// alone does not rebuild them; null images leave null slots.
			if (this.imageSet != laneStep) {
				this.imageSet = laneStep;
				Image[] laneImages = LaneImageFactory.buildLaneImages(this.imageSet, this.turnIndex);
				this.imageSlots = new Picture[laneImages.length];

				for(int i = 0; i < laneImages.length; ++i) {
					if (laneImages[i] != null) {
						this.imageSlots[i] = GraphicsFactory.getInstance().wrapImage(laneImages[i]);
					}
				}
			}

			this.hasImages = true;
		} else {
			this.hasImages = false;
		}

		// Turn labels are copied only while in the zone, and hasRoute tells readers whether to
		// show them.
		if (showTurns) {
			if (this.primaryTurn != primary) {
				this.primaryTurn = primary;
			}

			if (this.secondaryTurn != secondary) {
				this.secondaryTurn = secondary;
			}

			this.hasRoute = true;
		} else {
			this.hasRoute = false;
		}

		this.ready = true;
	}

	/**
	 * A point outside GeoPoint's range is ignored; otherwise it is sent to the host with speed 0
	 * and the point's radius.
	 */
	public final void accept(InputEvent location) {
		if (GeoPoint.isInRange(location.latitude, location.longitude)) {
			this.host.setPosition(location.latitude, location.longitude, 0, location.radius);
		}

	}
}
