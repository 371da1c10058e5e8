package unnamed;

import javax.microedition.lcdui.Image;

/*
 * The map engine as the rest of the application sees it: holds the map view and its helpers
 * (event router, HUD state, playback indicator, position interpolator), built by MIDletBoot at
 * start-up, and turns application requests (center, zoom, follow the GPS, route and point
 * markers, places from the phone's landmark stores) and input events into calls on the MapView.
 * Map coordinates are MC2 units, x = latitude and y = longitude.
 */
public final class AppState implements ReadyListener {

    /* Marker slots 0 and 1 hold the route's origin and destination flags. */
    private static final int ROUTE_SLOTS = 2;

    public final LaneImageFactory images;
    public final NavigationController navigation;
    public NavigationState navigationState;
    public LoadingIndicator playback;
    public TouchMapDisplay touchMapDisplay;
    public TouchMapDisplay router;
    public MapView mapView;
    public MapViewApi currentMap;
    public FrameInterpolator interpolator;
    /* Copyright areas of the map data in use; null until a map format description is loaded. */
    public CopyrightAreas projection;

    private final int[][] slotPoints = new int[ROUTE_SLOTS + 1][];

    public AppState(LaneImageFactory images, NavigationController navigation) {
        this.images = images;
        this.navigation = navigation;
    }

    /* True once the map data in use came with its copyright areas. */
    public final boolean isReady() {
        return this.projection != null;
    }

    /* Called when the map's format description is (re)loaded: takes its copyright areas. */
    public final void refresh() {
        LayerTable table = this.mapView.getState().tileSource;
        if (table != null && table.extraData != null && table.extraData.entries != null) {
            this.projection = new CopyrightAreas(table.extraData);
        }
    }

    public final int getCenterX() {
        return this.mapView.getRenderer().x;
    }

    public final int getCenterY() {
        return this.mapView.getRenderer().y;
    }

    public final double getZoom() {
        return this.mapView.getScale();
    }

    public final void setZoom(double zoom) {
        this.mapView.setAlpha((float) zoom);
    }

    /* Makes the map follow the GPS position (true) or stay where the user put it (false). */
    public final void setTracking(boolean tracking) {
        this.mapView.setEnabled(tracking);
    }

    /* Centers the map on a place and stops following the GPS. */
    public final void setLocation(int x, int y) {
        this.setTracking(false);
        this.mapView.moveTo(x, y);
    }

    /* New GPS or route-snapped position of the user, with its heading in degrees. */
    public final void setPosition(int x, int y, int heading, int accuracy) {
        this.mapView.setPosition(x, y, (float) heading);
    }

    public final boolean isIdle() {
        return this.mapView.isIdle();
    }

    /* No route is followed: the map's frame loop does not move the position between fixes. */
    public final boolean isPaused() {
        return !this.mapView.visible;
    }

    /* The user is browsing the map (it does not follow the GPS position). */
    public final boolean isInteractive() {
        return !this.mapView.isActive();
    }

    /* True while the tilted (3D) view is shown; the map screen then offers the flat overview. */
    public final boolean isOverview() {
        return this.isBusy();
    }

    /* Automatic zoom by speed while following the GPS; a manual zoom turns it off. */
    public final void setAutoZoom(boolean enabled) {
        this.mapView.getState().dirty = enabled;
    }

    public final void setStep(int step) {
        this.mapView.setMode(step);
    }

    public final void setDisplayMode(int mode) {
        this.mapView.setMode2(mode);
    }

    /* Shows or hides the HUD drawn over the map. */
    public final void setControlsEnabled(boolean enabled) {
        this.touchMapDisplay.setVisible(enabled);
    }

    public final void setBackgroundColor(int color) {
        LayerTable table = this.mapView.getState().tileSource;
        if (table != null) {
            table.backgroundColor = color;
        }
    }

    public final void setActive(boolean active) {
        this.mapView.setVisible(active);
    }

    /* Centers the map on a point and zooms so that a span of size meters fits the view. */
    public final void zoomTo(int x, int y, int size) {
        int half = (int) (size * 107.17319F / 2);
        this.setTracking(false);
        this.mapView.fitBounds(new Bounds(x + half, x - half, y + half, y - half));
    }

    /* Map data (format description) loaded; listeners wait on this before the map is usable. */
    public final ListenerRegistry getListeners() {
        return this.mapView.getConfig();
    }

    public final boolean isLoaded() {
        return this.mapView.getConfig().isReady();
    }

    /*
     * The place under the map cursor (center), named after the label shown there (the last part
     * of MapView.getTitle's "C:lat:lon:offset:label"), else "Kartenpunkt" (186), its label its
     * name as a saved map point's is. A map that follows the position has no cursor label.
     */
    public final RecordEntry getCurrent() {
        GeoPoint center = this.mapView.getRenderer();
        String name = this.isInteractive() ? this.mapView.getTitle() : "";
        String title = name.length() == 0 ? StringTable.get((short) 186) : name.substring(name.lastIndexOf(':') + 1);
        return new RecordEntry(title, title, center.x, center.y, (short) -1);
    }

    /*
     * Puts a marker icon at a point in the given slot, replacing the slot's previous marker;
     * with center set, the map is also centered on the point.
     */
    public final void notifyPoint(GeoPoint point, Image icon, boolean center, int slot) {
        this.clearSlot(slot);
        this.mapView.addMarker(point.x, point.y, GraphicsFactory.getInstance().wrapImage(icon), slot);
        this.slotPoints[slot] = new int[] { point.x, point.y };
        if (center) {
            this.setLocation(point.x, point.y);
        }
    }

    public final void clearSlot(int slot) {
        if (this.slotPoints[slot] != null) {
            this.mapView.setLayer(slot);
            this.slotPoints[slot] = null;
        }
    }

    /* Shows a route on the map, or removes the shown one (null). */
    public final void setRoute(NavRoute route) {
        this.mapView.setMessage(route == null ? null : route.getName());
    }

    /* A fresh start of the application's state: no route and no markers on the map. */
    public final void reset() {
        this.setRoute(null);
        for (int slot = 0; slot < this.slotPoints.length; slot++) {
            this.clearSlot(slot);
        }
    }

    /* The device is activated: the map loads its data from the server again. */
    public final void start() {
        this.mapView.drawer.flush();
    }

    /* A newly computed route: shown on the map. */
    public final void onPathReady(NavRoute route) {
        this.setRoute(route);
    }

    /* Adds a place from a phone landmark store to the map's icon index. */
    public final void addLandmark(LandmarkEntry landmark) {
        this.mapView.addOverlayItem(landmark);
    }

    public final boolean onPointerPressed(int x, int y) {
        return this.mapView.handleKey(x, y);
    }

    public final boolean onPointerReleased(int x, int y) {
        return this.mapView.handlePress(x, y);
    }

    public final void onKeyRepeated(int key) {
        this.mapView.setLevel(key);
    }

    /* While the map shows the tilted (3D) guidance view, zoom goes through the view's keys. */
    public final boolean isBusy() {
        return this.mapView.getState().camera.isTilted();
    }

    public final void pressZoomIn() {
        this.mapView.getState().addDirection(2);
    }

    public final void pressZoomOut() {
        this.mapView.getState().addDirection(4);
    }

    public final boolean isZoomPressed() {
        return (this.mapView.getState().moveMask & 6) != 0;
    }

    /* Releasing the pointer ends a zoom started with pressZoomIn or pressZoomOut. */
    public final void setPanEnabled(boolean enabled) {
        if (!enabled) {
            this.mapView.getState().clearDirection(6);
        }
    }

    /* Zoom mode of the map keys, switched by the map screen's zoom command. */
    public final void setZoomEnabled(boolean enabled) {
        this.mapView.setLocked(enabled);
    }

    /* Space taken by the HUD at the top of the screen, kept free of map labels. */
    public final void setTopOffset(int height) {
        this.mapView.setOffset(height);
    }

    /*
     * A route is followed (true), or it ends or is given up for a new one (false: Positioning.stopRoute,
     * notifyEvent): the map zooms by itself meanwhile, and its frame loop moves the position between
     * fixes (MapView.visible, read by FrameScheduler).
     */
    public final void setNavigating(boolean navigating) {
        this.setAutoZoom(navigating);
        this.mapView.visible = navigating;
    }

    /*
     * The value a service page hands along with a place it asks the map to show
     * (ActionHandler.setDisplayTimeout); null until a page first does so.
     */
    public IntHolder timer;

    public final void initTimer(int value) {
        this.timer = new IntHolder();
        this.timer.setValue(value);
    }
}
