/*
 * Turns destinations, map taps and location fixes into route requests, sends them over the owner's
 * network, and reads the replies into one of several route slots that drive the map projection and
 * the screens. Callers schedule an action id with navigateTo or navigateWithCode, and validate
 * later runs it through runAction; other entry points call runAction-style builders directly. The
 * builders fill the one shared navRequest through fillRequest or setRouteZoom and then hand it to
 * activateRoute, which picks the slot that receives the reply and submits the request.
 * responseReceived parses the reply into that slot, and applyRoute makes it the selected route and
 * sets up the projection from it. onTick must run before most other methods, because it creates
 * the route slots and the projection that they dereference.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Keeps the request state in the fields result, mode, state and pendingRequest, which the network
 * callbacks read and reset when a reply or error arrives.
 */
public class RouteNavigator extends TrafficSource implements ResponseListener, StateListener, Refreshable, PlaceRequester, BoolCallback, ParamChecker{

    public boolean ready;
    /**
     * Set to 0 by onTick and startGuidance, 1 by the navigate and follow methods, 4 for
     * destinations of itemType 12, 2 by addItems and 3 by onStart; in states 1 and 4 a finished
     * request pushes the callback screen, in other states it clears the owner.
     */
    public int state;
    /**
     * -1 means the last action failed, 0 means nothing was sent or the work is done, and 1 means a
     * request was submitted and a reply is awaited.
     */
    public int result;
    public int pointCount;
    public AbstractPlace[] points;
    private int pendingAction;
    public boolean routeLoaded;
    /**
     * Action code currently being run; 0 means idle, and runAction with -1 reruns this code.
     */
    protected int mode;
	/**
	 * Two slots that take turns for map-view requests, so the route on screen stays selected while
	 * its replacement loads.
	 */
	private RouteMapImage[] routes;
    /**
     * Slot for action 1 replies; runAction reuses it without a request while its align and level
     * still match.
     */
    protected RouteMapImage currentRoute;
    /**
     * Slot for replies to actions 2, 3 and 10, and also passed to updateLabel when a route reply
     * arrives.
     */
    protected RouteMapImage altRoute;
	protected RouteMapImage lastRoute;
    /**
     * Slot that the next reply is read into; set by activateRoute.
     */
    private RouteMapImage activeRoute;
	/**
	 * Slot whose data backs the image, segments, name, zoom and projection; only applyRoute and
	 * resetRoutes change it.
	 */
	protected RouteMapImage selectedRoute;
    private AbstractPlace lastDestination;
    /**
     * Non-null only while a submitted request is awaiting its reply or error; the retry counter in
     * its x field is read by responseError.
     */
    protected MapRequest pendingRequest;
    protected String errorText;
    private RotatedRegion projection;
    /**
     * One request object, created in the constructor, that every action refills and resubmits.
     */
    private MapRequest navRequest;
    private boolean rerouting;
    private AbstractPlace destination;
    private Screen guidanceTask;
    private long timestamp;
    /**
     * Starts at -1 and is set by navigateWithCode; it goes into every setParams call and must
     * equal currentRoute.level for action 1 to reuse the cached route.
     */
    private byte profile;
    /**
     * Starts at 2; computeZoom sets it to 1 before it opens its dialog, and onStart acts only on 1
     * and 3.
     */
    protected int phase;
    private int selectedIndex;
    protected boolean waiting;
    protected int screenX;
    protected int screenY;
    protected Screen callback;
    /**
     * Bit 0x01 means rerouting, 0x02 advanced mode, 0x04 satellite and 0x10 labels; runAction
     * masks it with 0x17, which keeps exactly these bits.
     */
    private byte modeFlags;
    /**
     * Only its low bit goes into navRequest.style.
     */
    private byte stepFlags;
    private RecordState location;
    public int zoomSteps;
    // map widths the zoom level is picked from
    private static final int[] ZOOM_LEVELS = new int[] {
        200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200, 102400, 204800, 409600, 819200
    };

    /**
     * The group in navRequest depends on Settings.tripLog at construction time, so a later change
     * of that setting does not reach the request.
     */
    public RouteNavigator(int i, AppController c2) {
        super(i, c2);
        ready = false;
        routeLoaded = false;
        pendingAction = 0;
        lastDestination = null;
        pendingRequest = null;
        errorText = null;
        navRequest = null;
        rerouting = false;
        destination = null;
        profile = -1;
        phase = 2;
        selectedIndex = -1;
        waiting = false;
        navRequest = new MapRequest();
        navRequest.weight = 100;
        if(Settings.tripLog)
            navRequest.group = 7;
        else
            navRequest.group = 3;
        modeFlags = 0;
        stepFlags = 0;
	}

    /**
     * Creates the two alternating slots with types 1 and 2, the alternate slot with 0 and the
     * current slot with -1, and selects the first alternating slot. The guidance screen (id 801)
     * is opened only when avoidTolls is set and the level is not 500.
     */
    public void onTick() {
        routes = (new RouteMapImage[] {
            new RouteMapImage(this, 1, true), new RouteMapImage(this, 2, true)
        });
        altRoute = new RouteMapImage(this, 0, true);
        currentRoute = new RouteMapImage(this, -1, true);
        selectedRoute = routes[0];
        projection = new RotatedRegion(this);
        state = 0;
        if(Settings.avoidTolls && super.level != 500)
            guidanceTask = ((BaseItem) (this)).owner.openScreen(801, this);
	}

    public final void setCallback(Screen d) {
        callback = d;
	}

	/**
	 * currentRoute is reset first, so action 1 cannot reuse a route cached under the old flag; the
	 * flag then sets bit 0x01 of navRequest.state in each built request.
	 */
	public final void setRerouting(boolean flag) {
        currentRoute.reset();
        rerouting = flag;
	}

    /**
     * Builds the state byte the same way navigateTo builds modeFlags; for example, advanced mode
     * with labels gives 3 | 0x10 = 0x13. Returns null when fillRequest finds neither a1 nor a
     * destination; otherwise it returns a fresh slot marked with flags 2 and sets mode to 2.
     */
    public final RouteMapImage prepareRoute(MapRequest s, AbstractPlace a1) {
        byte byte0 = 1;
        if(AppSettings.advancedMode)
            byte0 = 3;
        if(AppSettings.showLabels)
            byte0 |= 0x10;
        if(AppSettings.useSatellite)
            byte0 |= 4;
        if(callback == null)
            callback = ((BaseItem) (this)).owner.openScreen(499, this);
        RouteMapImage r = null;
        if(fillRequest(s, a1)) {
            r = new RouteMapImage(this, currentRoute.type - 1, true);
            r.flags = 2;
            mode = 2;
            r.updateLabel(a1, null);
            s.state = byte0;
            s.style = 1;
            s.x = 0;
            s.recordType = ServerConfig.defaultRecordType;
        }
        return r;
	}

    /**
     * Runs the pending action only when i is its id, and clears the id afterwards. A result of 1
     * means a request is in flight, so nothing is shown until the reply; 0 pushes the callback
     * screen and -1 shows the error. Always returns false.
     */
    public final boolean validate(int i) {
        if(pendingAction == i) {
            int k = runAction(pendingAction);
            pendingAction = 0;
            if(k == -1 || k == 0) {
                ((BaseItem) (this)).owner.toggleSound(false);
                if(k == -1)
                    showError(null, 0);
                else
                    ((BaseItem) (this)).owner.pushScreen(callback);
            }
        }
        return false;
	}

	public final void navigateTo(AbstractPlace b1) {
        // Bit 0x01 follows the rerouting flag here, while navigateWithCode always sets it.
        stepFlags = 0;
        modeFlags = (byte)(rerouting ? 1 : 0);
        if(AppSettings.advancedMode)
            modeFlags |= 2;
        if(AppSettings.showLabels)
            modeFlags |= 0x10;
        if(AppSettings.useSatellite)
            modeFlags |= 4;
        ((BaseItem) (this)).owner.fetch(this, StringTable.getString(134));
        destination = b1;
        state = 1;
        if(b1.itemType == 12)
            state = 4;
        pendingAction = 2;
        // pendingAction is the action id that validate waits for; a different id arriving
        // there is ignored.
        EventPump.scheduleNew(pendingAction, this, 100);
	}

	/**
	 * Destinations are cleared, so the scheduled action 1 builds its request from the screen size
	 * and this profile alone.
	 */
	public final void navigateWithCode(byte byte0) {
        profile = byte0;
        modeFlags = 1;
        stepFlags = 1;
        if(AppSettings.advancedMode)
            modeFlags |= 2;
        if(AppSettings.showLabels)
            modeFlags |= 0x10;
        if(AppSettings.useSatellite)
            modeFlags |= 4;
        ((BaseItem) (this)).owner.fetch(this, StringTable.getString(134));
        destination = null;
        lastDestination = null;
        state = 1;
        pendingAction = 1;
        EventPump.scheduleNew(pendingAction, this, 100);
	}

	/**
	 * Shows a route that is already loaded, with no request; the destination is kept only for
	 * slots marked with flags 2, the value prepareRoute sets.
	 */
	public final void followRoute(RouteMapImage s1, AbstractPlace a1) {
        if(callback == null)
            callback = ((BaseItem) (this)).owner.openScreen(499, this);
        destination = s1.flags == 2 ? a1 : null;
        applyRoute(s1);
        mode = 0;
        state = 1;
        ((BaseItem) (this)).owner.pushScreen(callback);
	}

    /**
     * When s is null, navRequest is filled instead; otherwise s takes navRequest's record type,
     * weight and group. Returns false only when both a1 and the destination are null.
     */
    private boolean fillRequest(MapRequest s, AbstractPlace a1) {
        if(s == null)
            s = navRequest;
        else {
            s.recordType = navRequest.recordType;
            s.weight = navRequest.weight;
            s.group = navRequest.group;
        }
        if(a1 == null)
            a1 = destination;
        if(a1 == null)
            return false;
        s.setParams(screenX, screenY, AppSettings.routeMode, a1.itemRank, a1.itemValue, profile);
        s.payload.itemName = a1.itemName;
        // An empty or reversed extent gets the fixed size 5000 in both directions; otherwise the
        // far corner is projected to local metres and scaled by 10, so a northing of 120 gives y =
        // 1200.
        if(a1.itemStart >= a1.itemEnd || a1.itemTime >= a1.itemCount) {
            s.y = 5000;
            s.value = 5000;
        } else {
            projection.init(a1.itemStart, a1.itemTime, a1.itemValue);
            projection.toLocalMetres(a1.itemEnd, a1.itemCount);
            s.y = projection.northing * 10;
            s.value = projection.easting * 10;
            // Re-initialises the projection with its own base values after the temporary init
            // above.
            projection.init(projection.baseX, projection.baseY, projection.baseAngle);
        }
        return true;
    }

	/**
	 * Both values are cut to 16 bits, so 70000 is stored as 4464.
	 */
	public final void setScreenPosition(int i, int j) {
        screenX = (short)i;
        screenY = (short)j;
	}

	/**
	 * A state above 0 means applyRoute has already placed the route.
	 */
	public final Image getRouteImage() {
		if(selectedRoute.state > 0)
			return selectedRoute.extra.toImage();
		else
			return null;
	}

	public final AccountRecord[] getRouteSegments() {
		return selectedRoute.items;
	}

	/**
	 * Acts only with avoidTolls set and when verbose is on or gameState.kind is 0. While rerouting
	 * it notifies the active route query's layer 800 and stops there; otherwise it pushes the
	 * guidance screen if onTick opened one.
	 */
	public final void checkReroute() {
        if(Settings.avoidTolls) {
            int i = getRouteMode() != 0 ? 1 : 0;
            boolean flag = ((GameController) (((BaseItem) (this)).owner)).gameState.verbose;
            if(flag || i == 0) {
                if(rerouting) {
                    RouteController czVar = (RouteController)((GameController) (((BaseItem) (this)).owner)).getGameScreen(400);
                    if(czVar != null && czVar.routeQuery != null) {
                        ((BaseItem) (this)).owner.hasFlag(1);
                        czVar.routeQuery.notifyLayer(800);
                    }
                    return;
                }
                if(guidanceTask != null)
                    ((BaseItem) (this)).owner.pushScreen(guidanceTask);
            }
        }
	}

	/**
	 * Acts only with avoidTolls set, a nonzero kind and verbose on; it stops the active route
	 * query while rerouting and then runs action 9, which resubmits with the selected route's own
	 * extents.
	 */
	public final void stopRouting() {
        if(Settings.avoidTolls) {
            int i = getRouteMode() != 0 ? 1 : 0;
            boolean flag = ((GameController) (((BaseItem) (this)).owner)).gameState.verbose;
            if(i != 0 && flag) {
                if(rerouting) {
                    RouteController czVar = (RouteController)((GameController) (((BaseItem) (this)).owner)).getGameScreen(400);
                    if(czVar != null && czVar.routeQuery != null)
                        czVar.routeQuery.stop();
                }
                runAction(9);
            }
        }
	}

	public final RotatedRegion getProjection() {
		return projection;
	}

	public final String getRouteName() {
		if(selectedRoute.state >= 0)
			return selectedRoute.label;
		else
			return null;
	}

	public final String getTitle() {
		return null;
	}

	public final AbstractPlace getDestination() {
		return destination;
	}

	public final String getErrorText() {
		return errorText;
	}

	/**
	 * Returns -1 when no placed route exists. Otherwise it uses startMark when its flags are 1
	 * (result 1) or else cacheMark (result 0); if pickPoint then fails, 1 becomes -2 and 0 becomes
	 * -1. The mark used stays in location.
	 */
	public final int locate(RotatedRegion c) {
        int i = -1;
        if(selectedRoute.state > 0) {
            GameController c2 = (GameController)((BaseItem) (this)).owner;
            location = c2.gameState.startMark;
            int j = location.startTime;
            int k = location.endTime;
            if(location.flags == 1)
                i = 1;
            if(i < 0) {
                location = c2.gameState.cacheMark;
                j = location.startTime;
                k = location.endTime;
				i = 0;
			}
			if(!c.pickPoint(j, k, 0))
                if(i == 0)
                    i = -1;
                else
                    i = -2;
		}
		return i;
	}

	/**
	 * With flag set, the game-state limit becomes 11; activateRoute sets it to 1 for each request.
	 */
	public void resetRoutes(boolean flag) {
		routes[0].reset();
		routes[1].reset();
		altRoute.reset();
        selectedRoute = routes[0];
        if(flag)
            ((GameController) (((BaseItem) (this)).owner)).gameState.limit = 11;
	}

	/**
	 * The text shown is s, then errorText, then string 84 with the app name filled in, whichever
	 * is first non-null; it is shown with 7000 as the entry duration argument.
	 */
	public final void showError(String s, int i) {
		if(s == null && (s = errorText) == null)
            s = StringTable.getStringReplacedWith(84, "<app_name>", ServerConfig.appName);
        ((BaseItem) (this)).owner.addEntryAt(null, s, 4, 7000);
	}

	/**
	 * The field is cleared before the network cancel; returns true only when a request was in
	 * flight, and then also resets mode to 0.
	 */
	public boolean cancelPending() {
        boolean flag = true;
        if(pendingRequest != null) {
            MapRequest s = pendingRequest;
            pendingRequest = null;
            ((GameController) (((BaseItem) (this)).owner)).getNetwork().cancelRequest(s);
            mode = 0;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Reuses lastRoute only if its state is non-negative, the same condition applyRoute needs.
	 */
	public final boolean restoreLastRoute() {
	   if(lastRoute != null && lastRoute.state >= 0) {
	       applyRoute(lastRoute);
	       return true;
	   }
	   return false;
	}

    public final void showInfo(AbstractPlace a1, String s) {
        AbstractPlace a2 = a1.copy();
        ((BaseItem) (this)).owner.matchesSet(s, null, a2);
    }

    public final void showDestination(AbstractPlace a1) {
        AbstractPlace a2 = a1.copy();
        ((GameController) (((BaseItem) (this)).owner)).openLocationFor(a2, super.level);
    }

    public final void showAlert(AbstractPlace a1, Image image, String s) {
        ((BaseItem) (this)).owner.addItem(a1, s, image, null, null, this);
    }

	/**
	 * containsPoint fills resultX and resultY with the tapped map position. A tap within 30 of the
	 * last routed destination reuses a copy of that place; any other tap makes a new type-11 place
	 * at the tapped point.
	 */
	public final boolean handleTap(int i, int j) {
        if(projection.containsPoint(i, j)) {
            int l = projection.resultY;
            int i1 = projection.resultX;
            AbstractPlace b1 = null;
            if(lastDestination != null && projection.pickPoint(lastDestination.itemRank, lastDestination.itemValue, 30))
                b1 = lastDestination.copy();
            if(b1 == null) {
                b1 = new MapPlace((byte) 11);
                b1.itemRank = l;
                b1.itemValue = i1;
            }
            GameController c2 = (GameController)((BaseItem) (this)).owner;
            c2.openScreen(this, "main", b1);
            return true;
        } else {
            return false;
        }
	}

	public final void setDestination(AbstractPlace b1) {
        ((GameController) (((BaseItem) (this)).owner)).gameState.defaultSet = b1;
        ((BaseItem) (this)).owner.switchTo(300);
	}

	/**
	 * Takes the smaller of the two extents divided by 10, caps it at the last level, and returns
	 * the first index whose level is at least that. For mapId 9000 and tileWidth 15000, j is 900
	 * and the index is 3 (1600); the cap keeps the loop inside the array.
	 */
	public final int getZoomLevel() {
		int i = 0;
		int j = selectedRoute.extra.mapId / 10;
		if(selectedRoute.extra.tileWidth < selectedRoute.extra.mapId)
			j = selectedRoute.extra.tileWidth / 10;
		if(j > ZOOM_LEVELS[12])
			j = ZOOM_LEVELS[12];
		for(; ZOOM_LEVELS[i] < j; i++);
		return i;
    }

    /**
     * Passing -1 reruns the current mode, and mode 0 returns 0 at once. After that, result starts
     * at -1 and each case raises it to 1 when it has filled navRequest. The value j becomes extra
     * style bits: 4 for the source place, 8 for the target place and 2 for the route-extent
     * request.
     */
    public final int runAction(int i) {
        int j = 0;
        if(callback == null)
            callback = ((BaseItem) (this)).owner.openScreen(499, this);
		result = 0;
        if(i != -1)
            mode = i;
		if(mode == 0)
			return result;
		result = -1;
        errorText = null;
        GameController c2 = (GameController)((BaseItem) (this)).owner;
        switch(mode) {
        case 1:
            // A cached route is reused only if its state is non-negative and it was built with the
            // current route mode and profile; that path returns 0 and sends nothing.
            if(currentRoute.state >= 0 && navRequest != null && navRequest.align == AppSettings.routeMode && currentRoute.level == profile) {
                applyRoute(currentRoute);
                ready = true;
                result = 0;
                break;
            }
            currentRoute.reset();
            navRequest.init(screenX, screenY, AppSettings.routeMode);
            navRequest.state |= 1;
            navRequest.mode = 3;
            navRequest.subKind = profile;
            result = 1;
            break;

        case 2:
        case 3:
        case 10:
            if(fillRequest(null, null))
                result = 1;
            break;

        case 5:
            j = 4;
            AbstractPlace b1;
            if((b1 = c2.gameState.sourceSet) == null) {
                errorText = StringTable.getString(86);
                break;
            }
            if(fillRequest(null, b1))
                result = 1;
            break;

        case 6:
            j = 8;
            AbstractPlace b2;
            if((b2 = c2.gameState.targetSet) == null) {
                errorText = StringTable.getString(86);
                break;
            }
            if(fillRequest(null, b2))
                result = 1;
            break;

        case 9:
            j = 2;
            if(setRouteZoom(-1, true))
                result = 1;
            break;

        default:
            break;
        }
		if(result == 1) {
            // For example, modeFlags 0x13 with rerouting off and game kind 0 with flags 0 gives
            // 0x13 | 8 = 0x1B.
            navRequest.state = (byte)(modeFlags & 0x17);
            navRequest.state |= ((rerouting) ? 1 : 0);
            navRequest.style = (byte)(stepFlags & 1);
            navRequest.style |= j;
            if((c2.gameState.kind == 5 || c2.gameState.kind == 0) && c2.gameState.flags == 0)
                navRequest.state |= 8;
            activateRoute(mode);
		} else
        if(result == -1) {
            // Falls back to string 85 when no case left a more specific message, and returns to
            // idle.
            if(errorText == null)
                errorText = StringTable.getStringReplacedWith(85, "<app_name>", ServerConfig.appName);
            mode = 0;
		}
        return result;
	}

	/**
	 * Needs a placed selected route, otherwise it fails with string 87. The point is taken
	 * relative to the screen centre: with screenX 240 and j 100, x is 20. The request keeps the
	 * selected route's extents and runs as mode 7, which loads into whichever alternating slot is
	 * not selected.
	 */
	public final int startRouteAt(int i, int j, int k) {
        PackedResource qd = selectedRoute.state <= 0 ? null : selectedRoute.extra;
		result = -1;
		if(qd == null) {
            errorText = StringTable.getStringReplacedWith(87, "<app_name>", ServerConfig.appName);
            return result;
		}
		int x = (screenX >> 1) - j;
		int y = (screenY >> 1) - k;
		projection.containsPoint(x, y);
		navRequest.setParams(screenX, screenY, AppSettings.routeMode, projection.easting, projection.northing, profile);
		result = 1;
        navRequest.y = qd.mapId;
        navRequest.value = qd.tileWidth;
        navRequest.width = qd.flags;
        GameController c2 = (GameController)((BaseItem) (this)).owner;
        if(result == 1) {
            navRequest.state = (byte)(modeFlags & 0x17);
            navRequest.state |= ((rerouting) ? 1 : 0);
            navRequest.style = (byte)(stepFlags & 1);
            navRequest.style |= 2;
            if((c2.gameState.kind == 5 || c2.gameState.kind == 0) && c2.gameState.flags == 0)
                navRequest.state |= 8;
            mode = 7;
            activateRoute(mode);
        } else {
            mode = 0;
        }
        return result;
	}

    /**
     * A location fix found by fillWithin with flags 1 becomes a type-11 place. Otherwise, with
     * tollsAvoided, a valid stamp becomes a type-16 place, and without a valid stamp a login is
     * started with result left at 1 so onChanged can retry. With neither, it shows the location
     * error and returns 0.
     */
    public final int startRouteFromGps() {
        PackedResource qd = selectedRoute.state <= 0 ? null : selectedRoute.extra;
        result = -1;
        if(qd == null){
            errorText = StringTable.getStringReplacedWith(87, "<app_name>", ServerConfig.appName);
            return result;
        }
        RecordState cb = new RecordState();
        GameController gc = (GameController)((BaseItem) (this)).owner;
        gc.gameState.fillWithin(cb, 60);
        if(cb.flags == 1){
            result = 1;
            AbstractPlace a1 = new MapPlace((byte) 11);
            a1.itemValue = cb.endTime;
            a1.itemRank = cb.startTime;
            startGuidance(qd, a1);
        } else if (AppSettings.tollsAvoided){
            result = 1;
            if (gc.gameState.stamp.isValid()) {
                AbstractPlace a1 = new MapPlace((byte) 16);
                Expiry ci = new Expiry();
                ci.copyFrom(gc.gameState.stamp);
                a1.itemValue = ci.second;
                a1.itemRank = ci.first;
                startGuidance(qd, a1);
            } else
                gc.startLogin(this, false, 50, false);
        } else {
            gc.showLocationError();
            result = 0;
        }
        return result;
    }

    /**
     * Sets state 0, so the reply clears the owner instead of pushing a screen; type-16 places run
     * as mode 10 and others as mode 3, and both load into altRoute.
     */
    private void startGuidance(PackedResource qd, AbstractPlace a1){
        GameController gc = (GameController)((BaseItem) (this)).owner;
        navRequest.setParams(screenX, screenY, AppSettings.routeMode, a1.itemRank, a1.itemValue, profile);
        navRequest.y = qd.mapId;
        navRequest.value = qd.tileWidth;
        navRequest.width = qd.flags;
        if(result == 1) {
            navRequest.state = (byte)(modeFlags & 0x17);
            navRequest.state |= ((rerouting) ? 1 : 0);
            navRequest.style = (byte)(stepFlags & 1);
            navRequest.style |= 2;
            if((gc.gameState.kind == 5 || gc.gameState.kind == 0) && gc.gameState.flags == 0)
                navRequest.state |= 8;
            state = 0;
            if(a1.itemType == 16)
                mode = 10;
            else
                mode = 3;
            activateRoute(mode);
        } else
            mode = 0;
    }

	/**
	 * i is an index into ZOOM_LEVELS, or -1 to keep the selected route's extents; a failed
	 * setRouteZoom leaves result at -1 and mode at 0.
	 */
	public final int startRouteFromPoint(int i, int j, int k) {
		PackedResource qd = selectedRoute.state <= 0 ? null : selectedRoute.extra;
		result = -1;
		if(qd == null) {
            errorText = StringTable.getStringReplacedWith(87, "<app_name>", ServerConfig.appName);
            return result;
		}
		int x = (screenX >> 1) - j;
		int y = (screenY >> 1) - k;
	    projection.containsPoint(x, y);
		navRequest.setParams(screenX, screenY, AppSettings.routeMode, projection.easting, projection.northing, profile);
		if(setRouteZoom(i, false))
            result = 1;
		GameController c2 = (GameController)((BaseItem) (this)).owner;
        if(result == 1) {
            navRequest.state = (byte)(modeFlags & 0x17);
            navRequest.state |= ((rerouting) ? 1 : 0);
            navRequest.style = (byte)(stepFlags & 1);
            navRequest.style |= 2;
            if((c2.gameState.kind == 5 || c2.gameState.kind == 0) && c2.gameState.flags == 0)
                navRequest.state |= 8;
            mode = 4;
            activateRoute(mode);
        } else {
            mode = 0;
        }
        return result;
	}

	public final byte getRouteMode() {
        return ((GameController) (((BaseItem) (this)).owner)).gameState.kind;
	}

	/**
	 * Fails with string 87 when no route is placed. flag recentres the request on the route's
	 * offsetY and zoom. An index of 2 sets both sizes to 800 * 10 = 8000.
	 */
	private boolean setRouteZoom(int i, boolean flag) {
		PackedResource qd = selectedRoute.state <= 0 ? null : selectedRoute.extra;
		if(qd == null) {
            errorText = StringTable.getStringReplacedWith(87, "<app_name>", ServerConfig.appName);
			return false;
		}
		if(flag)
			navRequest.setParams(screenX, screenY, AppSettings.routeMode, qd.offsetY, qd.zoom, profile);
        if(i != -1) {
            navRequest.y = ZOOM_LEVELS[i] * 10;
            navRequest.value = ZOOM_LEVELS[i] * 10;
        } else {
            navRequest.y = qd.mapId;
            navRequest.value = qd.tileWidth;
        }
        navRequest.width = qd.flags;
		return true;
	}

	/**
	 * Ignores slots with negative state. A slot is centred when either extent reaches 10000000.
	 */
	protected final void applyRoute(RouteMapImage s1) {
		if(s1.state < 0)
			return;
		PackedResource hb1 = s1.extra;
		if(hb1.tileWidth < 10000000 && hb1.mapId < 10000000)
			projection.centered = false;
		else
			projection.centered = true;
		// State 0 means the corner has not been worked out. It is taken once from the centre
		// (offsetY, zoom) minus half of each extent divided by 10, so mapId 20000 gives i = 1000.
		// The result is stored in tileHeight and offsetX, and the state is set to 1 so later calls
		// skip this step.
		if(s1.state == 0) {
			int i = hb1.mapId / 2 / 10;
			int j = hb1.tileWidth / 2 / 10;
			if(projection.centered) {
				projection.toMetres(hb1.offsetY, hb1.zoom);
				projection.toLatLon((long) (projection.northing - i), (long) (projection.easting - j));
			} else {
				projection.init(hb1.offsetY, hb1.zoom, hb1.zoom);
				projection.fromMetres((long) -i, (long) -j);
			}
			hb1.tileHeight = projection.easting;
			hb1.offsetX = projection.northing;
			s1.state = 1;
		}
		projection.setTransform(hb1.tileHeight, hb1.offsetX, hb1.zoom, hb1.mapId, hb1.tileWidth, hb1.flags, hb1.offsetY, hb1.zoom);
		selectedRoute = s1;
        selectedRoute.state = s1.state;
	}

	/**
	 * Any in-flight request is cancelled first, since navRequest is the single object being
	 * resent. Modes other than 1, 2, 3 and 10 use the alternating slot that is not selected.
	 */
	private void activateRoute(int i) {
        cancelPending();
		switch(i) {
        case 1:
            activeRoute = currentRoute;
            break;

        case 2:
        case 3:
        case 10:
            activeRoute = altRoute;
            break;

        default:
        	if(selectedRoute.type == routes[0].type)
                activeRoute = routes[1];
            else
                activeRoute = routes[0];
            break;
		}
		activeRoute.flags = i;
		// Resetting x restarts the single retry that responseError allows.
		navRequest.x = 0;
		navRequest.recordType = ServerConfig.defaultRecordType;
		pendingRequest = navRequest;
        GameController c2;
        (c2 = (GameController)((BaseItem) (this)).owner).getNetwork().submit(navRequest, this, 50);
        c2.gameState.limit = 1;
	}

    /**
     * Reply code 9 carries a full route for activeRoute; code 7 carries segment items for the slot
     * whose id is the leading int. pendingRequest is cleared first because this reply ends the
     * request.
     */
    public void responseReceived(Request connection, byte byte0, byte abyte0[]) {
        pendingRequest = null;
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(abyte0));
        try {
            switch( byte0 ) {
                case 9:
                    if(activeRoute.readFrom(dataInputStream) >= 0) {
                        activeRoute.updateLabel(destination, altRoute);
                        if(destination != null)
                            lastDestination = destination.copy();
                        applyRoute(activeRoute);
                        // The activeRoute flags hold the mode that sent the request: mode 1 sets
                        // ready, modes 4, 7 and 8 leave it as it was, and any other mode clears
                        // it.
                        switch(activeRoute.flags) {
                        case 1:
                    		ready = true;
                        	break;

                        case 4:
                        case 7:
                        case 8:
                            break;

                        default:
                        	ready = false;
                        	break;
                        }
                        result = 0;
                    } else {
                        result = -1;
                    }
                    mode = 0;
                    if(state != 1 && state != 4) {
                        ((BaseItem) (this)).owner.clearAll();
                        break;
                    }
                    ((BaseItem) (this)).owner.toggleSound(false);
                    ((BaseItem) (this)).owner.pushScreen(callback);
                    break;

                case 7:
                    int j = dataInputStream.readInt();
                    RouteMapImage slot = null;
                    // The id is matched against the current, alternate and selected slots in that
                    // order; an unknown id is ignored.
                    if(j == currentRoute.id)
                        slot = currentRoute;
                    else
                    if(j == altRoute.id)
                        slot = altRoute;
                    else
                    if(j == selectedRoute.id)
                        slot = selectedRoute;
                    if(slot != null) {
                        slot.readItems(dataInputStream);
                        // routeLoaded is set only when the selected slot gets at least one item,
                        // and then the callback must be a MapScreen.
                        if(j == selectedRoute.id && slot.items.length > 0) {
                            routeLoaded = true;
                            ((MapScreen) callback).onLoadFinished();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        catch(Exception ioexception) {
            // a malformed response is reported like an error reply
            errorText = StringTable.getStringReplacedWith(85, "<app_name>", ServerConfig.appName);
            reportFailure();
        }
        finally {
            try {
            	dataInputStream.close();
            }
            catch(IOException ioexception1) {
            }
        }
    }

	public void responseError(Request e, byte byte0, String s) {
        // Code -61 is retried once: x++ < 1 holds only while x is still 0, and the dialog is given
        // the same request. Code -4 ends here when the dialog handles it.
        if(byte0 == -61) {
            boolean flag = false;
            // the pending request is retried once
            if(pendingRequest != null && pendingRequest.x++ < 1) {
                MessageDialogs.showDialog(-61, pendingRequest, this);
                if(state == 1 || state == 4)
                    ((BaseItem) (this)).owner.setText(3, StringTable.getString(135));
                flag = true;
			}
			if(flag)
				return;
            errorText = StringTable.getStringReplacedWith(85, "<app_name>", ServerConfig.appName);
		} else if(byte0 == -4) {
            if(MessageDialogs.showDialog(byte0, pendingRequest, this))
				return;
			errorText = MessageDialogs.getErrorMessage(byte0, s);
		} else {
			errorText = MessageDialogs.getErrorMessage(byte0, s);
        }
        pendingRequest = null;
        reportFailure();
	}

	// Ends the request as failed: clears the owner, or in states 1 and 4 shows errorText as an
	// entry.
	private void reportFailure() {
        result = -1;
        mode = 0;
        if(state != 1 && state != 4) {
        	((BaseItem) (this)).owner.clearAll();
		} else {
			((BaseItem) (this)).owner.toggleSound(false);
			((BaseItem) (this)).owner.addEntry(null, errorText, 4);
		}
	}

    public final void requestCancelled() {
    }

    /**
     * The owner is cleared only when result was nonzero, either -1 after a failure or 1 while
     * still waiting, and result and mode both return to 0.
     */
    public void endOfResponse(Request conn) {
        int i = result;
        result = 0;
        mode = 0;
        if(i != result)
            ((BaseItem) (this)).owner.clearAll();
    }

    /**
     * Drops the scheduled action and any in-flight request; toggleSound(true) undoes the
     * toggleSound(false) calls made when results are shown.
     */
    public void onStateChanged(boolean flag) {
        result = 0;
        pendingAction = 0;
        ((GameController) (((BaseItem) (this)).owner)).flushAudit();
        cancelPending();
        ((BaseItem) (this)).owner.toggleSound(true);
    }

    public final int getIndex() {
        return 5;
    }

    public final int getPosition() {
        return 5;
    }

    public final int getLength() {
        return 2;
    }

    public final void addItem(AbstractPlace listitem) {
    }

    /**
     * Stores the found points, sets state 2 and starts the zoom check.
     */
    public void addItems(AbstractPlace[] icb, int i) {
        pointCount = i;
        points = icb;
        state = 2;
        computeZoom();
    }

    /**
     * An empty list shows strings 317 and 112 with the largest int as the duration and returns
     * with zoomSteps 0. The view runs from the stored corner (tileHeight, offsetX) to twice its
     * distance to the centre (offsetY, zoom); the shift binds after the subtraction.
     */
    protected final void computeZoom() {
        zoomSteps = 0;
        if(pointCount == 0) {
            ((GameController) (((BaseItem) (this)).owner)).addEntryAt(StringTable.getString(317), StringTable.getString(112), 0, 0x7fffffff);
            return;
        }
        ((BaseItem) (this)).owner.isSelected(499);
        PackedResource qd = selectedRoute.extra;
        int left = qd.tileHeight;
        int top = qd.offsetX;
        int width = qd.offsetY - left << 1;
        int height = qd.zoom - top << 1;
        int right = left + width;
        int bottom = top + height;
        // nothing to do while a point already lies inside the view
        for(int i2 = 0; i2 < pointCount; i2++) {
            if(points[i2].itemRank > left && points[i2].itemValue > top && points[i2].itemRank < right && points[i2].itemValue < bottom)
                return;
        }
        int j1 = qd.mapId / 10;
        int i3 = qd.tileWidth / 10;
        // Extents under the first level widen the view by a whole factor: with j1 50 and i3 80,
        // the factor is 200 / 50 = 4.
        if(j1 < ZOOM_LEVELS[0] || i3 < ZOOM_LEVELS[0]) {
            int j3 = ZOOM_LEVELS[0] / (j1 < i3 ? j1 : i3);
            width *= j3;
            height *= j3;
        }
        // zoomSteps is the larger number of halvings needed before the first point comes within
        // the half-width or half-height of the centre.
        int k3 = halvingSteps(width >> 1, qd.offsetY, points[0].itemRank);
        int l3 = halvingSteps(height >> 1, qd.zoom, points[0].itemValue);
        zoomSteps = k3 > l3 ? k3 : l3;
        projection.toLocalMetres(qd.offsetY, qd.zoom);
        int northing0 = projection.northing;
        int easting0 = projection.easting;
        projection.toLocalMetres(points[0].itemRank, points[0].itemValue);
        int northing1 = projection.northing;
        int easting1 = projection.easting;
        // Squares are taken in long, so large offsets do not overflow before the square root.
        long dn = northing0 - northing1;
        long de = easting0 - easting1;
        int distance = MathUtil.isqrt(dn * dn + de * de);
        String s = StringTable.getStringReplacedWith(70, "<DISTANCE>", new String(UiUtils.formatNumber(AppSettings.isFastestMode(), distance, (byte)1, '\032', false)));
        phase = 1;
        ((GameController) (((BaseItem) (this)).owner)).showDialog(s, this);
	}

	/**
	 * Counts how many times |j - k| can be halved while it is at least i. With i 100 and a gap of
	 * 450, the values are 450, 225 and 112, then 56, which gives 3. i must be positive for the
	 * loop to end.
	 */
	private static int halvingSteps(int i, int j, int k) {
		int l = 0;
		if((j -= k) < 0)
			j = -j;
		for(; j >= i; j >>= 1)
			l++;

		return l;
	}

	public final void startPlayback() {
	}

	public final void stopPlayback() {
	}

	public final void clear() {
	}

	public final boolean isSelectable() {
		return true;
	}

	/**
	 * Returns the timestamp that getParts cached, so getParts has to run first.
	 */
	public final long getSize() {
		return timestamp;
	}

	public final TrafficIncident[] getParts() {
		timestamp = selectedRoute.extra.timestamp;
		return selectedRoute.extra.entries;
	}

	public final int getCount() {
		return 176;
	}

	/**
	 * String 302 unless a route query is active, in which case its context kind picks 301 for
	 * kinds 3 and 4, 300 for kind 5, and 302 otherwise.
	 */
	public final String getLabel() {
		String s = StringTable.getString(302);
		RouteController czVar;
		if((czVar = (RouteController)((GameController) (((BaseItem) (this)).owner)).getGameScreen(400)) != null && czVar.routeQuery != null) {
			switch(czVar.context.kind) {
			case 3:
			case 4:
                s = StringTable.getString(301);
                break;

            case 5:
                s = StringTable.getString(300);
                break;

            default:
                s = StringTable.getString(302);
                break;
            }
		}
		return s;
	}

    public final String getArtist() {
        return null;
	}

	/**
	 * Phase 1 comes from computeZoom's dialog and sets state 3; phase 3 navigates to
	 * selectedIndex.
	 */
	public void onStart() {
		switch(phase) {
        case 1:
            state = 3;
            ((BaseItem) (this)).owner.hasItem(1);
            break;

        case 3:
            ((GameController) (((BaseItem) (this)).owner)).navigate(selectedIndex, false, false);
            break;
		}
    }

    public void onStop() {
        if(phase == 3) {
            selectedIndex = -1;
            waiting = false;
        }
        ((BaseItem) (this)).owner.hasItem(1);
    }

    /**
     * On success it retries the GPS start only while result is still 1, the value left by the
     * login path in startRouteFromGps.
     */
    public final void onChanged(boolean flag) {
        if(flag) {
            if(result == 1)
                startRouteFromGps();
        } else {
            ((GameController) (((BaseItem) (this)).owner)).showLocationError();
            result = 0;
        }
    }



}
