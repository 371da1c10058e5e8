/*
 * Drives route planning from a start place and an end place to a loaded route. Setting either
 * point records the previous pair, shows a marker through appState and starts routing once both
 * are present. A start equal to the unsetPoint sentinel means routing from the GPS fix, which is
 * read directly if one exists and otherwise awaited behind a dialog. showRoute builds a NavRoute
 * and hands off to the loader, and onPathLoaded accepts the result only if it is the same instance
 * still held in currentPath. loadState records the pending step so restoreState can undo a
 * cancelled attempt; every public method synchronizes on this controller.
 */
package unnamed;

public final class MapController {

    public final NavigationController engine;

    final ScreenManager loader;

    private final GpsTracker gpsTracker;

    private final LaneImageFactory laneImages;

    private final AppState appState;

    /**
     * Set only by the package constructor; showRoute skips it when null.
     */
    private Positioning listener;
    /**
     * Pending step: 3 waiting for the tracker to be ready, 4 waiting for a fix, 5 points too far
     * apart, 7 route being computed, 0 idle; restoreState branches on it.
     */
    private int loadState;
    private Place startPoint;
    /**
     * Points held before the latest change; restoreState puts them back.
     */
    private Place prevStart;
    /**
     * Start built from the raw GPS fix when startPoint is unsetPoint; written while holding the
     * tracker's lock.
     */
    volatile RecordEntry pendingRequest;
    /**
     * Sentinel compared by identity and built with both coordinates set to Integer.MAX_VALUE; a
     * start equal to it means routing from the GPS position.
     */
    public final Place unsetPoint;
    private Place endPoint;
    private Place prevEnd;
    /**
     * Engine state saved by refreshState and restored by restoreState for loadStates 1, 4, 5 and
     * 7.
     */
    private int savedRouteStatus;
    /**
     * Passed to each new NavRoute; taken from the engine's sort mode at construction and replaced
     * by the loaded path's index.
     */
    private int zoomLevel;
    /**
     * Route being computed; onPathLoaded matches the result against it by identity.
     */
    private NavRoute currentPath;
    public final Action callback;

    private MapController(NavigationController engine,
                          ScreenManager loader, GpsTracker gpsTracker,
                          LaneImageFactory laneImages, AppState appState) {
        this.loadState = 0;
        this.savedRouteStatus = 0;
        this.engine = engine;
        this.loader = loader;
        this.gpsTracker = gpsTracker;
        this.laneImages = laneImages;
        this.appState = appState;
        this.unsetPoint = this.createRequest(Integer.MAX_VALUE, Integer.MAX_VALUE, (short) 0);
        this.startPoint = this.unsetPoint;
        this.callback = new CallbackAdapter(this);
        this.zoomLevel = engine.getSortMode();
    }

    MapController(NavigationController engine,
                  ScreenManager loader, GpsTracker gpsTracker,
                  LaneImageFactory laneImages, AppState appState,
                  Positioning listener) {
        this(engine, loader, gpsTracker, laneImages, appState);
        this.listener = listener;
    }

    public final synchronized Place getStartPoint() {
        return this.startPoint;
    }

    public final synchronized Place getEndPoint() {
        return this.endPoint;
    }

    /**
     * pushPoint type 0 marks the start and type 1 the end.
     */
    public final synchronized void setStartPoint(Place startPoint) {
        this.prevStart = this.startPoint;
        this.prevEnd = this.endPoint;
        this.startPoint = startPoint;
        this.pushPoint(0, startPoint);
        this.refreshState();
    }

    public final synchronized void setEndPoint(Place endPoint) {
        this.prevStart = this.startPoint;
        this.prevEnd = this.endPoint;
        this.endPoint = endPoint;
        this.pushPoint(1, endPoint);
        this.refreshState();
    }

    public final synchronized void setPoints(Place startPoint, Place endPoint) {
        this.prevStart = this.startPoint;
        this.prevEnd = this.endPoint;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.pushPoint(0, startPoint);
        this.pushPoint(1, endPoint);
        this.refreshState();
    }

    /**
     * GeoPoint takes getHeight and then getWidth; the icon comes from getTurnIcon for the same
     * type.
     */
    private void pushPoint(int type, Place point) {
        GeoPoint mapPoint = new GeoPoint(point.getHeight(), point.getWidth());
        this.appState.notifyPoint(mapPoint, this.laneImages.getTurnIcon(type),
                false, type);
    }

    /**
     * Saves the engine's previous state for restoreState and clears routeStatus before routing.
     * startPoint begins as unsetPoint, which passes the null check.
     */
    private synchronized void refreshState() {
        this.savedRouteStatus = this.engine.getPreviousState();
        this.engine.routeStatus = 0;

        if (this.startPoint != null && this.endPoint != null) {
            this.startRouting();
        } else {
            this.loader.handleAction(3, false);
        }
    }

    public final synchronized void resume() {
        this.listener.stopRoute();
        this.startRouting();
    }

    public final synchronized void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        this.startRouting();
    }

    /**
     * A chosen start routes at once; otherwise the route needs the GPS, and a tracker that is not
     * ready gets a cancellable dialog.
     */
    private synchronized void startRouting() {
        if (this.startPoint != this.unsetPoint) {
            this.showRoute();
        } else if (this.gpsTracker.isReady()) {
            this.loadFromCache();
        } else {
            String title = this.laneImages.getText((short) 201);
            String text = this.laneImages.getText((short) 668);
            CancelHandler cancelHandler = new CancelHandler(this);
            FormBase dialog = DialogFactory.getInstance().createDialog(title, text, cancelHandler,
                    this.callback, false);
            this.loadState = 3;
            this.loader.show(dialog);
        }
    }

    /**
     * A fix time above 0 counts as a usable fix; latitude, longitude and heading are read together
     * while holding the tracker's lock.
     */
    private synchronized void loadFromCache() {
        boolean hasCached = false;
        synchronized (this.gpsTracker) {
            if (this.gpsTracker.getFixTime() > 0) {
                hasCached = true;
                this.pendingRequest = this.createRequest(this.gpsTracker.getLatRaw(),
                        this.gpsTracker.getLonRaw(), this.gpsTracker.heading);
            }
        }

        if (hasCached) {
            this.showRoute();
        } else {
            String title = this.laneImages.getText((short) 145);
            String text = this.laneImages.getText((short) 862);
            ProgressAccessory connContext = ProgressAccessories.getInstance().getConnectionContext();
            ViewUpdater updater = new ViewUpdater(this, this.gpsTracker);
            FormBase dialog = DialogFactory.getInstance().createDialog(title, text,
                    connContext, updater, this.callback, false);
            this.loadState = 4;
            this.loader.show(dialog);
        }
    }

    /**
     * Both text fields get the same placeholder text.
     */
    RecordEntry createRequest(int flags, int id, short mode) {
        String placeholder = this.laneImages.getText((short) 677);
        return new RecordEntry(placeholder, placeholder, flags, id, mode);
    }

    public final synchronized NavRoute getCurrentPath() {
        return this.currentPath;
    }

    /**
     * pendingRequest serves as the start when startPoint is unsetPoint. If either end is missing,
     * only loadState is reset; far-apart points get a dialog instead of a route.
     */
    synchronized void showRoute() {
        this.engine.setRouteState(0);
        Place from = this.startPoint != this.unsetPoint ? this.startPoint : this.pendingRequest;
        if (from != null && this.endPoint != null) {
            if (NavRoute.isFarApart(from, this.endPoint)) {
                String title = this.laneImages.getText((short) 12);
                String text = this.laneImages.getText((short) 13);
                FormBase dialog = DialogFactory.getInstance().createDialog(title, text
                        , this.callback, false);
                this.loadState = 5;
                this.loader.show(dialog);
            } else {
                this.currentPath = new NavRoute(from, this.endPoint, this.zoomLevel);
                if (this.listener != null) {
                    this.listener.stopRoute();
                }

                this.loadState = 7;
                this.engine.setMode(3);
                this.loader.handleAction(13, true);
            }
        } else {
            this.loadState = 0;
        }

    }

    /**
     * A path other than currentPath, such as one from a replaced request, is ignored; roundtrip
     * true keeps the current screen.
     */
    public final synchronized void onPathLoaded(NavRoute path, boolean roundtrip) {
        if (this.currentPath != null && this.currentPath == path) {
            this.prevStart = this.startPoint;
            this.prevEnd = this.endPoint;
            this.engine.activePath = path;
            this.currentPath = null;
            this.listener.startRoute(path);
            this.zoomLevel = path.getIndex();
            this.engine.setSortMode(this.zoomLevel);
            this.appState.onPathReady(path);
            this.loadState = 0;
            if (!roundtrip) {
                if (this.loader.historyIndexOf(3) != -1) {
                    this.engine.resetScreen(3);
                }

                // guidance shows the map in its route mode (follow or overview), not the
                // browse, pick or place mode a map screen left before the route
                this.engine.setState(this.engine.getDefaultPreference());
                this.engine.setCommand(this.engine.getNextScreen());
                this.loader.handleAction(this.engine.getNextScreen(), true);
            }
        }
    }

    /**
     * Points always revert; the saved route status returns only for steps that changed the engine,
     * and step 3 sends the loader action 3.
     */
    public final synchronized void restoreState() {
        this.startPoint = this.prevStart;
        this.endPoint = this.prevEnd;
        switch (this.loadState) {
            case 1:
            case 4:
            case 5:
            case 7:
                this.engine.setRouteState(this.savedRouteStatus);
                break;
            case 3:
                this.loader.handleAction(3, false);
                break;
            default:
                break;
        }

        this.loadState = 0;
    }

    /**
     * prevStart is kept, so a later restoreState brings back the old start with no end.
     */
    public final synchronized void clearRoute() {
        this.startPoint = this.unsetPoint;
        this.endPoint = null;
        this.prevEnd = null;
        this.engine.clearResults();
        this.loadState = 0;
    }

    /**
     * Starts from a new request at the given coordinates and ends at source's end point; storing
     * the route as currentPath lets onPathLoaded accept it.
     */
    public final synchronized NavRoute createPath(int flags, int id, short extra, NavRoute source) {
        RecordEntry start = this.createRequest(flags, id, extra);
        Place end = source.getEndPoint();
        NavRoute entry = new NavRoute(start, end, this.engine.getSortMode());
        this.currentPath = entry;
        return entry;
    }
}
