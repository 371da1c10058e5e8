/*
 * Runs one frame of an interactive map view per call to update: it turns held direction keys and
 * tap or scroll input into camera moves and zoom steps, eases zoom while following a tracked
 * position, redraws tiles into an off-screen buffer when the camera or layers change, and blits
 * that buffer to the display. Cursor state is kept twice, as a screen point in cursorPos and as
 * the world point under it in anchorTile; updateAnchor keeps the second in step with the first
 * after every cursor or camera change. The main camera draws the view, and a second camera draws
 * the part that wraps across the vertical world edge. When not tracking, the frame ends by
 * hit-testing the cursor against nodes, street labels, nearby names and route markers to choose a
 * caption.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MapViewEngine {
    private ScreenMetrics viewport;
    public boolean active;
    /**
     * Street label boxes taken from the renderer after each redraw; the cursor hit test later
     * reads them as ListEntry rectangles.
     */
    private Vector labels;
    /**
     * Route marker ranges taken from the renderer after each redraw, tested last in the cursor hit
     * test.
     */
    private Vector markers;
    public float bearing;

    public MapCamera camera;
    private MapCamera auxCamera;
    public MapRenderer mapRenderer;
    public MapView navState;
    public DrawingSurface canvas;
    public DrawingSurface display;

    public boolean tracking;
    /**
     * Set once bit 256 of moveMask has toggled tracking, so a held key toggles only once; cleared
     * only on a frame where moveMask is 0 and the camera is not tilted.
     */
    private boolean flagPending;

    /**
     * Off-screen image that every redraw paints through canvas; update copies it to display on
     * each active frame, even when nothing was redrawn.
     */
    public Picture buffer;
    public int width;
    public int height;
    public int centerX;
    public int centerY;
    /**
     * Cursor in view pixels; scrollBy clamps its y, and zoom steps recompute it from the anchor's
     * screen position.
     */
    public int[] cursorPos;
    /**
     * Integer.MAX_VALUE, as set in the constructor, means no tracked position yet, and update then
     * skips centering on it.
     */
    public int targetX;
    public int targetY;
    public int stepCount;
    public int[] cursorStart;

    /**
     * Enables the cursor hit test and selection icon while not tracking; set by the constructor,
     * tapAt and by scrollBy when it leaves tracking mode.
     */
    boolean pendingRedraw;

    /**
     * Scroll speed in pixels per second: each scrollBy call adds 20 and a frame with no keys held
     * resets it to 10, so held keys accelerate.
     */
    private int speedFactor;
    public int pendingDx = 0;
    public int pendingDy = 0;
    private long lastRunTime;
    private long frameStartTime;

    public boolean labelFromArea = false;
    /**
     * Bit set of held inputs: 2 and 4 zoom, 8, 16, 32 and 64 scroll horizontally and vertically,
     * 128 applies pendingDx and pendingDy once, and 256 toggles tracking.
     */
    public int moveMask = 0;
    public String labelText;
    /**
     * Vertical screen offset of the tracked position, equal to detailLevel only in map mode 0
     * while navigating and tracking, otherwise 0.
     */
    private int viewOffset;
    public int detailLevel;

    public int left;
    public int right;
    public int top;
    public int bottom;
    /**
     * World coordinates under the cursor, refreshed by updateAnchor; used as zoom pivot, recenter
     * point and nearest-name search point.
     */
    private long[] anchorTile;
    /**
     * Collects MenuEntry items that drawItem passes to the renderer during a redraw; in tracking
     * mode they are drawn as labels afterwards.
     */
    private Vector pendingItems;
    /**
     * Allows the automatic zoom easing in update; setTracking sets it to match tracking, and each
     * manual zoomStep clears it.
     */
    public boolean dirty;

    /**
     * True for a frame whose visible bounds cross the vertical world edge, so the tiles are drawn
     * a second time through auxCamera.
     */
    private boolean wrapped;
    public RenderCallback callback;
    public LayerManager layerManager;
    public LayerTable tileSource;
    /**
     * Zoom levels for tracking mode; -1 in both means not yet initialised, and update then seeds
     * both from baseZoom.
     */
    private int targetZoom;
    private int currentZoom;
    /**
     * Set by scrollBy or zoomStep when the camera actually moved this frame, cleared at the start
     * of each update.
     */
    private boolean cameraMoved;
    private boolean moving;

    /**
     * Set from layerManager.needsRefresh only on frames with no keys held; the cursor hit test
     * runs only when it is true.
     */
    private boolean hasPoi;

    public int mapMode = 0;

    // Icons
    private Picture locationIcon;
    private Picture headingIcon;
    private Picture bearingIcon;
    private final int iconHeight;
    /**
     * Half the cursor icon height, the margin scrollBy keeps between the cursor and the top or
     * bottom edge.
     */
    private final int iconHalf;
    private long elapsedMs = 0;
    /**
     * atTop and atBottom record that the cursor was already clamped to an edge while the camera
     * sits at a limit, so further scrolling that way is dropped.
     */
    private boolean atTop = false;
    private boolean atBottom = false;
    private Bounds bounds;
    public boolean compassEnabled = false;
    public boolean lockHeading = false;

    /**
     * Requests made by addDirection while tilted and tracking; update consumes them on the next
     * frame and clears both every frame.
     */
    private boolean zoomOutRequested = false;
    private boolean zoomInRequested = false;

    public boolean autoZoomPending = false;
    public boolean initialZoom = true;
    public int timer;
    /**
     * Zoom setting that update converts with MapView.getLevel when auto-zooming; lastBaseZoom
     * remembers the last value applied so a value is not reapplied.
     */
    public int baseZoom = 50;
    private int lastBaseZoom;
    public int gridSize;
    public boolean zoomingOut = false;
    public boolean zoomingIn = false;
    /**
     * Counts frames of a zoomingIn or zoomingOut animation; the animation ends after the eleventh
     * step.
     */
    int zoomFrames = 0;

    private boolean showAnnotations = true;
    public MapPlace selectedItem;
    public int selectionIndex;
    boolean iconsReady = true;
    public boolean needsReset = false;
    public String pendingLabel = null;

    Hashtable cache = new Hashtable();
    private Overlay overlay = null;

    /**
     * Adds key to moveMask; if the camera is tilted and tracking, bit 2 requests the near distance
     * and bit 4 the far distance instead of stepped zooming, with bit 2 winning when both are
     * held.
     */
    public final void addDirection(int key) {
        this.moveMask |= key;
        if (this.camera.isTilted() && this.tracking) {
            if ((this.moveMask & 2) != 0)
                this.zoomInRequested = true;
            else if ((this.moveMask & 4) != 0)
                this.zoomOutRequested = true;
        }
    }

    public final void clearDirection(int key) {
        // -1 - key equals the bitwise complement of key, so for key 8 the mask is ANDed with -9
        // and only bit 8 is cleared.
        moveMask &= -1 - key;
    }

    /**
     * Runs one frame and returns how many milliseconds the redraw took, or 0 when there is no tile
     * source, the engine is inactive, no redraw was needed, or an exception ended the frame early.
     */
    public final int update(long elapsed) {
        if (this.tileSource == null) {
            return 0;
        } else {
            int frameTime = 0;
            try {
                this.cameraMoved = false;
                this.hasPoi = false;
                this.frameStartTime = System.currentTimeMillis();
                // Any exception inside the frame is swallowed here so a failing step only cuts the
                // frame short; the later cameraMoved check and timestamp still run.
                try {
                    if (this.active) {
                        int drawTime = 0;
                        this.elapsedMs = elapsed;
                        this.camera.tick();
                        boolean zooming = false;
                        // An animated zoom takes one zoomStep per frame until zoomFrames passes 10
                        // or the scale leaves the 0.3 to 24000 range, in which case the else
                        // branch ends it.
                        if (this.zoomingOut && this.camera.getSavedScale() > 0.3f) {
                            zooming = true;
                            this.zoomStep(false);
                            ++this.zoomFrames;
                            if (this.zoomFrames > 10) {
                                this.zoomFrames = 0;
                                this.zoomingOut = false;
                                this.navState.update();
                            }
                        } else if (this.zoomingIn && this.camera.getSavedScale() < 24000f) {
                            zooming = true;
                            this.zoomStep(true);
                            ++this.zoomFrames;
                            if (this.zoomFrames > 10) {
                                this.zoomFrames = 0;
                                this.zoomingIn = false;
                                this.navState.update();
                            }
                        } else {
                            this.zoomFrames = 0;
                            this.zoomingIn = false;
                            this.zoomingOut = false;
                        }
                        // Held bits 2 and 4 step the zoom every frame when not tilted, bounded by
                        // the same scale limits; bit 2 passes false to zoomStep and bit 4 passes
                        // true.
                        if ((this.moveMask & 2) != 0 && !this.camera.isTilted() && this.camera.getSavedScale() > 0.3f) {
                            zooming = true;
                            this.zoomStep(false);
                        }
                        if ((this.moveMask & 4) != 0 && !this.camera.isTilted() && this.camera.getSavedScale() < 24000f) {
                            zooming = true;
                            this.zoomStep(true);
                        }
                        if (this.camera.isTilted() && this.tracking) {
                            if (this.zoomInRequested) {
                                this.camera.setDistanceNear();
                                this.camera.markDirty();
                            } else if (this.zoomOutRequested) {
                                this.camera.setDistanceFar();
                                this.camera.markDirty();
                            }
                        }
                        // Cleared every frame so a request from addDirection acts on at most one
                        // frame.
                        this.zoomInRequested = false;
                        this.zoomOutRequested = false;
                        byte baseSpeed = 10;
                        if (!this.camera.isTilted()) {
                            // While routing, scroll input is discarded unless a zoom step ran this
                            // frame or map mode is 1.
                            if (this.isRouting() && !zooming && this.mapMode != 1) {
                                this.moveMask = 0;
                            }
                            if (this.moveMask != 0) {
                                // The cast to int comes before the division. With speedFactor 10
                                // and 50 ms elapsed this gives 500 / 1000 = 0 pixels; after ten
                                // scroll calls speedFactor is 210, giving 10500 / 1000 = 10
                                // pixels, and any result is capped at 100.
                                int distance = (int) ((long) this.speedFactor * this.elapsedMs) / 1000;
                                int stepSize = distance > 100 ? 100 : distance;
                                if ((this.moveMask & 32) != 0)
                                    this.scrollBy(0, -stepSize);
                                if ((this.moveMask & 64) != 0)
                                    this.scrollBy(0, stepSize);
                                if ((this.moveMask & 16) != 0)
                                    this.scrollBy(stepSize, 0);
                                if ((this.moveMask & 8) != 0)
                                    this.scrollBy(-stepSize, 0);
                                // Bit 128 applies a queued drag delta once and zeroes it; later in
                                // update the bit itself is cleared when both deltas are zero.
                                if ((this.moveMask & 128) != 0) {
                                    this.scrollBy(this.pendingDx, this.pendingDy);
                                    this.pendingDx = 0;
                                    this.pendingDy = 0;
                                }
                                // Toggling tracking off also resets rotation to the default
                                // bearing.
                                if ((this.moveMask & 256) != 0 && !this.flagPending) {
                                    this.setTracking(!this.tracking);
                                    if (!this.tracking) {
                                        this.rotateTo(0.0F);
                                    }
                                    this.camera.markDirty();
                                    this.flagPending = true;
                                }
                            } else {
                                this.flagPending = false;
                                this.speedFactor = baseSpeed;
                                this.hasPoi = this.layerManager.needsRefresh();
                            }
                        }
                        // moving, and below panning, hold whether a zoom step ran this frame; they
                        // decide re-centering and cursor recomputation after the camera update.
                        this.moving = zooming;
                        if ((this.moveMask & 128) != 0 && this.pendingDx == 0 && this.pendingDy == 0) {
                            this.clearDirection(128);
                            this.navState.update();
                        }
                        boolean panning = this.moving;
                        this.viewOffset = this.mapMode == 0 && NavigationController.getInstance().isNavigating() && this.tracking ? this.detailLevel : 0;
                        this.camera.setCameraHeight(this.viewOffset);
                        this.callback.setForced(false);
                        // In tracking mode with a known position, the camera follows it, and the
                        // bearing follows the heading only while navigating without lockHeading;
                        // π/2 is the same default bearing rotateTo(0) gives.
                        if (this.tracking && this.targetX != Integer.MAX_VALUE) {
                            this.camera.setCenter((long) this.targetX, (long) this.targetY);
                            if (NavigationController.getInstance().isNavigating() && !this.lockHeading)
                                this.camera.setBearing(this.bearing);
                            else
                                this.camera.setBearing((float) (Math.PI / 2));
                            if (this.currentZoom == -1) {
                                this.currentZoom = MapView.getLevel(this.baseZoom);
                                this.targetZoom = this.currentZoom;
                            }
                            // Zoom easing runs only while dirty holds and after more than 30 ticks
                            // of timer beyond stepCount; a manual zoom clears dirty and stops it.
                            if (this.dirty && this.timer - this.stepCount > 30) {
                                // A pending auto-zoom applies a changed baseZoom once stepCount
                                // exceeds six times it; otherwise the first initial zoom picks
                                // level 30 or 50 by gridSize, with the default baseZoom 50
                                // allowing stepCount from 10 to 200.
                                if (this.autoZoomPending && this.baseZoom != this.lastBaseZoom && this.stepCount > (float) this.baseZoom * 6.0f) {
                                    this.targetZoom = MapView.getLevel(this.baseZoom);
                                    this.lastBaseZoom = this.baseZoom;
                                    this.autoZoomPending = false;
                                } else if (this.initialZoom && this.stepCount >= 10 && this.stepCount <= (float) this.baseZoom * 4.0f) {
                                    if (this.gridSize < 50)
                                        this.targetZoom = MapView.getLevel(30);
                                    else
                                        this.targetZoom = MapView.getLevel(50);
                                    this.initialZoom = false;
                                }
                                // currentZoom moves toward targetZoom in steps of 5, 3, 2 or 1 by
                                // gap size. From 40 toward 20 it goes 35, 32, 29, 27, 25, 24, 23,
                                // 22, 21, 20; intermediate steps force rendering, and the final
                                // step asks for all pages.
                                if (this.currentZoom - this.targetZoom > 0) {
                                    if (this.currentZoom - this.targetZoom > 15)
                                        this.currentZoom -= 5;
                                    else if (this.currentZoom - this.targetZoom > 9)
                                        this.currentZoom -= 3;
                                    else if (this.currentZoom - this.targetZoom > 5)
                                        this.currentZoom -= 2;
                                    else
                                        --this.currentZoom;
                                    if (this.currentZoom != this.targetZoom)
                                        this.callback.setForced(true);
                                    else
                                        this.callback.requestAllPages();
                                    this.navState.update();
                                } else if (this.targetZoom - this.currentZoom > 0) {
                                    if (this.targetZoom - this.currentZoom > 15)
                                        this.currentZoom += 5;
                                    else if (this.targetZoom - this.currentZoom > 9)
                                        this.currentZoom += 3;
                                    else if (this.targetZoom - this.currentZoom > 5)
                                        this.currentZoom += 2;
                                    else
                                        ++this.currentZoom;
                                    if (this.currentZoom != this.targetZoom)
                                        this.callback.setForced(true);
                                    else
                                        this.callback.requestAllPages();
                                    this.navState.update();
                                }
                                // The eased level is applied as the camera scale on every easing
                                // frame, even when no step was taken.
                                this.camera.setScale((float) this.currentZoom);
                            }
                            this.camera.markDirty();
                        }
                        // After a zoom step the camera is re-centered on the pivot, the tracked
                        // position or the anchor, so that point stays put.
                        if (panning) {
                            if (this.tracking) {
                                this.camera.setCenter((long) this.targetX, (long) this.targetY);
                            } else {
                                this.camera.setCenter(this.anchorTile[0], this.anchorTile[1]);
                            }
                        }
                        boolean cameraChanged = this.camera.update();
                        // The cursor is moved to the pivot's new screen position, converted from
                        // center-relative offsets by adding the half viewport.
                        if (panning) {
                            int[] screenPos = this.tracking ? this.camera.toScreen((long) this.targetX, (long) this.targetY) : this.camera.toScreen(this.anchorTile[0], this.anchorTile[1]);
                            this.cursorPos[0] = screenPos[0] + this.viewport.halfWidth;
                            this.cursorPos[1] = screenPos[1] + this.viewport.halfHeight;
                        }
                        // Index 0 and 1 hold x bounds and 2 and 3 hold y bounds, as the copy into
                        // bounds below shows.
                        int[] visibleBounds = this.camera.computeBounds();
                        this.wrapped = false;
                        // The view crosses the world edge: draw the wrapped part with the auxiliary camera
                        if (visibleBounds[2] <= Integer.MIN_VALUE) {
                            this.wrapped = true;
                            this.camera.copyTo(this.auxCamera, 0xffffffffL);
                            this.auxCamera.setCenter(this.camera.getCenterX(), this.camera.getCenterY() + 0x7fffffffL - -2147483648L);
                            this.auxCamera.update();
                        }
                        if (visibleBounds[3] >= Integer.MAX_VALUE) {
                            this.wrapped = true;
                            this.camera.copyTo(this.auxCamera, -4294967295L);
                            this.auxCamera.setCenter(this.camera.getCenterX(), this.camera.getCenterY() - 0x7fffffffL + -2147483648L);
                            this.auxCamera.update();
                        }
                        // Pending page indices are passed to the callback only on frames without a
                        // zoom step, with the scale truncated to int.
                        if (!panning) {
                            this.callback.setPendingIndices(visibleBounds, (int) this.camera.getSavedScale());
                        }
                        // A requested reset puts the cursor back at the view center and recomputes
                        // the world point under it.
                        if (this.needsReset) {
                            this.cursorPos[0] = this.centerX;
                            this.cursorPos[1] = this.centerY;
                            this.updateAnchor();
                            this.needsReset = false;
                        }
                        float scale = this.camera.getSavedScale();
                        boolean layersChanged = this.layerManager.refresh((int) scale, visibleBounds);
                        if (!this.tracking && (this.cameraMoved || panning)) {
                            this.layerManager.flush();
                        }
                        // The scene is redrawn only when the camera or layers changed and
                        // isCanvasReady returns false; otherwise the previous buffer is reused.
                        if ((cameraChanged || layersChanged) && !this.isCanvasReady()) {
                            Vector layers[] = this.layerManager.getLayers();
                            this.canvas.setColor((int) this.tileSource.backgroundColor);
                            this.canvas.fillRect(0, 0, this.width, this.height);
                            this.mapRenderer.clearRouteMarkers();
                            this.mapRenderer.clearNameLabels();
                            this.mapRenderer.clearStreetLabels();
                            // With firstPass 1 only pass 1 is drawn, used while the camera is
                            // moving or tracking; a still, untracked view draws passes 0 and 1.
                            int firstPass = 0;
                            if (this.cameraMoved || this.tracking) {
                                firstPass = 1;
                            }
                            int[] drawBounds = this.camera.computeBounds();
                            this.mapRenderer.updateTiles(this.tileSource, this.camera.getSavedScale());
                            // On zoom frames the manager's item tiles are drawn first at pass 1
                            // with itemsOnly set, before the layer loop.
                            if (panning) {
                                Vector items = this.layerManager.getItems();
                                int count = items.size();
                                for (int index = 0; index < count; ++index) {
                                    Tile tile = (Tile) items.elementAt(index);
                                    if (tile != null) {
                                        for (int zOrder = 0; zOrder <= 15; ++zOrder) {
                                            this.drawItem(tile, zOrder, 1, -1, drawBounds, false, null, true, this.camera);
                                        }
                                    }
                                }
                            }
                            // Pending items, icon boxes and arrow entries are cleared so the
                            // drawItem calls below refill them from this redraw only.
                            this.pendingItems.removeAllElements();
                            this.mapRenderer.clearIconBoxes();
                            this.mapRenderer.clearArrowEntries();
                            this.mapRenderer.drawTopBand(this.camera);
                            // Z-order is the outer loop, so every layer's z-order 0 is drawn
                            // before any z-order 1, for all 16 levels.
                            for (int zOrder = 0; zOrder <= 15; ++zOrder) {
                                for (int pass = firstPass; pass <= 1; ++pass) {
                                    for (int layer = 0; layer < layers.length; ++layer) {
                                        for (int item = 0; item < layers[layer].size(); ++item) {
                                            this.drawItem((Tile) layers[layer].elementAt(item), zOrder, pass, firstPass, drawBounds, this.cameraMoved, this.pendingItems, false, this.camera);
                                        }
                                    }
                                }
                            }
                            if (this.wrapped) {
                                int[] auxBounds = this.auxCamera.computeBounds();
                                for (int zOrder = 0; zOrder <= 15; ++zOrder) {
                                    for (int pass = firstPass; pass <= 1; ++pass) {
                                        for (int layer = 0; layer < layers.length; ++layer) {
                                            for (int item = 0; item < layers[layer].size(); ++item) {
                                                this.drawItem((Tile) layers[layer].elementAt(item), zOrder, pass, firstPass, auxBounds, this.cameraMoved, this.pendingItems, false, this.auxCamera);
                                            }
                                        }
                                    }
                                }
                            }
                            if (drawBounds[2] <= Integer.MIN_VALUE) {
                                this.mapRenderer.drawDirectionHint(true, drawBounds, this.camera);
                            }
                            if (drawBounds[3] >= Integer.MAX_VALUE) {
                                this.mapRenderer.drawDirectionHint(false, drawBounds, this.camera);
                            }
                            // Markers and street labels are captured now for the cursor hit test,
                            // which runs after the blit.
                            this.markers = this.mapRenderer.getRouteMarkers();
                            this.labels = this.mapRenderer.getStreetLabels();
                            this.canvas.setTextEffect(MathUtil.SMALL_FONT);
                            this.canvas.setColor(MathUtil.pendingCount);
                            this.bounds.x1 = visibleBounds[0];
                            this.bounds.x2 = visibleBounds[1];
                            this.bounds.y1 = visibleBounds[2];
                            this.bounds.y2 = visibleBounds[3];
                            this.canvas.drawText(this.layerManager.formatLabel(this.bounds, MathUtil.pendingCount, this.width), this.left + (this.right - this.left >> 1), this.bottom - 2, 33);
                            // A still, untracked view draws each tile's markers when its level
                            // matches the layer id, then name labels; a tracked view draws the
                            // labels collected in pendingItems at their screen positions.
                            if (!this.tracking && !this.cameraMoved) {
                                if (this.layerManager.shouldDraw(this.cameraMoved, panning) && (!this.camera.isTilted() || !this.tracking)) {
                                    Vector markerLayers[] = this.layerManager.getLayers();
                                    for (int layer = 0; layer < markerLayers.length; ++layer) {
                                        int count = markerLayers[layer].size();
                                        if (count > 0) {
                                            for (int item = 0; item < count; ++item) {
                                                Tile tile = (Tile) markerLayers[layer].elementAt(item);
                                                int layerId = this.layerManager.getLayerId(layer);
                                                if (layerId == tile.level) {
                                                    this.mapRenderer.drawMarkers(tile.markers, false);
                                                }
                                            }
                                        }
                                    }
                                }
                                this.mapRenderer.drawNameLabels();
                            } else if (this.tracking) {
                                this.mapRenderer.clearLabelBoxes();
                                int count = this.pendingItems.size();
                                for (int index = 0; index < count; ++index) {
                                    MenuEntry entry = (MenuEntry) this.pendingItems.elementAt(index);
                                    int[] screen = this.camera.toScreen(entry.id, entry.value);
                                    this.mapRenderer.drawLabel(entry.name, screen[0], screen[1]);
                                }
                            }
                            this.mapRenderer.drawBottomBand(this.camera);
                            // Nodes are drawn only at scales of 23 or below, highlights at any
                            // scale.
                            if (this.camera.getSavedScale() <= 23.0f) {
                                this.mapRenderer.drawNodes(this.bounds, this.camera.getViewMatrix());
                            }
                            this.mapRenderer.drawHighlights(visibleBounds, this.camera.getViewMatrix());
                            int iconY;
                            // In tracking mode the position icon goes into the buffer; in map mode
                            // 0 while navigating, an idle navState gets the centered heading icon
                            // and any other state the heading arrow.
                            if (this.tracking) {
                                if (this.mapMode != NavigationController.getInstance().getMapMode()) {
                                    this.mapMode = NavigationController.getInstance().getMapMode();
                                }
                                if (NavigationController.getInstance().isNavigating()) {
                                    if (this.mapMode == 0) {
                                        if (this.navState.isIdle()) {
                                            this.mapRenderer.drawCenteredIcon(this.headingIcon, this.viewOffset);
                                        } else {
                                            this.mapRenderer.drawHeadingArrow(this.targetX, this.targetY, this.bearing, this.canvas);
                                        }
                                    } else if (this.mapMode == 1) {
                                        this.mapRenderer.drawCenteredIcon(this.bearingIcon, this.viewOffset);
                                    }
                                } else if (NavigationController.getInstance().getEventTransceiver().isReady()) {
                                    // Without navigation the location icon is shifted by how far
                                    // the target's screen y, from navState's second renderer, lies
                                    // from the view center.
                                    iconY = this.navState.getRenderer2().toScreenInt((long) this.targetX, (long) this.targetY)[1];
                                    this.mapRenderer.drawCenteredIcon(this.locationIcon, this.viewOffset + (iconY - this.centerY));
                                }
                            }
                            if (!this.navState.isIdle() && !this.isRouting()) {
                                if (this.navState.selectedId != -1) {
                                    // The circle radius is selectedId divided by the scale with a
                                    // floor of 15; for selectedId 300 at scale 50 the result 6
                                    // becomes 15.
                                    int radius = (int) (this.navState.selectedId / this.camera.getSavedScale());
                                    if (radius < 15) {
                                        radius = 15;
                                    }
                                    int[] center = this.camera.toScreenInt((long) this.targetX, (long) this.targetY);
                                    MapRenderer.drawCircle(this.canvas, center[0], center[1], radius);
                                }
                            }
                            drawTime = (int) (System.currentTimeMillis() - this.frameStartTime);
                        }
                        // The blit runs on every active frame, so the display shows the buffer
                        // even when no redraw happened.
                        this.display.drawBitmap(this.buffer, 0, 0, 20);
                        // When not tracking, the position icon is drawn on the display after the
                        // blit instead of into the buffer.
                        if (!this.tracking) {
                            if (this.mapMode != NavigationController.getInstance().getMapMode())
                                this.mapMode = NavigationController.getInstance().getMapMode();
                            if (NavigationController.getInstance().isNavigating()) {
                                if (this.mapMode == 0)
                                    this.mapRenderer.drawHeadingArrow(this.targetX, this.targetY, this.bearing, this.display);
                                else if (this.mapMode == 1)
                                    this.mapRenderer.drawIconAt(this.bearingIcon, this.targetX, this.targetY, this.display);
                            } else if (NavigationController.getInstance().getEventTransceiver().isReady())
                                this.mapRenderer.drawIconAt(this.locationIcon, this.targetX, this.targetY, this.display);
                        }
                        // Hit testing tries visible nodes, then street labels, then the nearest
                        // name at the anchor, then route markers; each later step runs only if the
                        // earlier ones found no label.
                        if (!this.tracking && this.pendingRedraw) {
                            boolean cursorHit = false;
                            if (this.hasPoi) {
                                this.labelText = "";
                                boolean hit = false;
                                boolean labelFound = false;
                                boolean nameFound = false;
                                Vector nodes = this.mapRenderer.getVisibleNodes();
                                boolean itemFound = false;
                                if (nodes != null) {
                                    int count = nodes.size();
                                    for (int index = 0; index < count; ++index) {
                                        MapPlace node = (MapPlace) nodes.elementAt(index);
                                        boolean favorite = node.getCategory() == "favorite" || node.getCategory() == "favorite_lms";
                                        int[] nodePos = this.camera.toScreenInt((long) node.getX(), (long) node.getY());
                                        // Ordinary nodes hit within 10 pixels around their point;
                                        // favorites use a 20-pixel box above and to the right of
                                        // it. The first node hit wins and becomes selectedItem.
                                        if (!favorite && this.cursorPos[0] >= nodePos[0] - 10 && this.cursorPos[0] <= nodePos[0] + 10 && this.cursorPos[1] >= nodePos[1] - 10 && this.cursorPos[1] <= nodePos[1] + 10 || favorite && this.cursorPos[0] >= nodePos[0] && this.cursorPos[0] <= nodePos[0] + 20 && this.cursorPos[1] >= nodePos[1] - 20 && this.cursorPos[1] <= nodePos[1]) {
                                            this.labelText = node.getLabel();
                                            labelFound = true;
                                            hit = true;
                                            itemFound = true;
                                            this.selectedItem = node;
                                            break;
                                        }
                                    }
                                }
                                // Selection is dropped whenever no node is under the cursor on
                                // this frame.
                                if (!itemFound && this.selectedItem != null) {
                                    this.selectedItem = null;
                                }
                                if (!labelFound && this.labels != null) {
                                    for (int index = 0; index < this.labels.size(); ++index) {
                                        ListEntry entry = (ListEntry) this.labels.elementAt(index);
                                        if (this.cursorPos[0] >= entry.left && this.cursorPos[0] <= entry.right && this.cursorPos[1] >= entry.top && this.cursorPos[1] <= entry.bottom) {
                                            hit = true;
                                            Tile target = entry.target;
                                            // A hit label whose target has kind 0 and a non-zero
                                            // layer id gives no text and asks the callback to skip
                                            // that layer; any other hit uses its text if present.
                                            if (target.kind != 0 || target.layerId == 0) {
                                                if (entry.text != null) {
                                                    this.labelText = entry.text;
                                                    labelFound = true;
                                                    this.labelFromArea = false;
                                                }
                                                break;
                                            }
                                            this.callback.requestSkip(target.layerId);
                                            break;
                                        } else {
                                            this.labelText = "";
                                        }
                                    }
                                }
                                if (!labelFound) {
                                    String nearestName = null;
                                    long anchorX = this.anchorTile[0];
                                    long anchorY = this.anchorTile[1];
                                    Vector nameLayers[] = this.layerManager.getLayers();
                                    outer_loop:
                                    for (int layer = 0; layer < nameLayers.length; ++layer) {
                                        int count = nameLayers[layer].size();
                                        if (count > 0) {
                                            for (int item = 0; item < count; ++item) {
                                                Tile tile = (Tile) nameLayers[layer].elementAt(item);
                                                String name;
                                                // The first tile, in layer order, that yields a name
                                                // near the anchor at the current scale ends the
                                                // search.
                                                if ((name = this.mapRenderer.findNearestName(anchorX, anchorY, tile, this.camera.getSavedScale())) != null) {
                                                    nearestName = name;
                                                    break outer_loop;
                                                }
                                            }
                                        }
                                    }
                                    if (nearestName != null) {
                                        this.labelText = nearestName;
                                        nameFound = true;
                                        this.labelFromArea = false;
                                    }
                                }
                                if (this.markers != null && !labelFound && !nameFound) {
                                    int count = this.markers.size();
                                    for (int index = 0; index < count; ++index) {
                                        LabeledRange range = (LabeledRange) this.markers.elementAt(index);
                                        // Containment here is strict and expects top above bottom
                                        // in value; with no break, the last matching marker sets
                                        // the caption.
                                        if (this.cursorPos[0] > range.left && this.cursorPos[0] < range.right && this.cursorPos[1] > range.bottom && this.cursorPos[1] < range.top && -1 < range.kind) {
                                            this.labelText = range.label;
                                            this.labelFromArea = true;
                                        }
                                    }
                                }
                                if (this.showAnnotations && this.labelText != null && !this.labelText.equals("")) {
                                    this.mapRenderer.drawWrappedText(this.display, this.left, this.right, this.bottom, this.labelText);
                                }
                                // Only node and street label hits mark the cursor as hitting
                                // something; names and markers only supply text.
                                cursorHit = hit;
                            }
                            // The anchor is refreshed after drawing so it matches the cursor
                            // position used this frame.
                            this.mapRenderer.drawSelectedIcon(this.cursorPos[0], this.cursorPos[1], this.display, cursorHit);
                            this.updateAnchor();
                        }
                        frameTime = drawTime;
                    }
                } catch (Exception ignored) {
                }
                // A camera move from this frame marks the camera dirty even if the frame ended
                // early.
                if (this.cameraMoved) {
                    this.camera.markDirty();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.lastRunTime = System.currentTimeMillis();
            return frameTime;
        }
    }

    /**
     * Routing means navState.mode equals 1.
     */
    public boolean isRouting() {
        if (this.navState.mode == 1)
            return true;
        return false;
    }

    /**
     * Screen size and center come from viewport; the cursor starts at its center and the target
     * position is unknown until set.
     */
    public MapViewEngine(DrawingSurface display, ScreenMetrics viewport, MapView navState, Picture locationIcon, Picture headingIcon, Picture bearingIcon, Picture cursorIcon, Picture cursorSelectedIcon, int[] startPosition, float initialScale, int rendererMode, RenderCallback callback, LayerManager layerManager, int offsetY) {
        this.locationIcon = locationIcon;
        this.headingIcon = headingIcon;
        this.bearingIcon = bearingIcon;
        this.navState = navState;
        this.callback = callback;
        this.layerManager = layerManager;
        // The layer manager is attached before the viewport, cameras and renderer fields are
        // assigned.
        this.layerManager.attach(this);
        this.viewport = viewport;
        this.pendingItems = new Vector();

        this.active = true;

        this.width = viewport.width;
        this.right = viewport.width;
        this.height = viewport.height;
        this.bottom = viewport.height;
        this.centerX = this.width / 2;
        this.centerY = this.height / 2;
        this.top = 0;
        this.left = 0;
        this.wrapped = false;
        // A missing cursor icon gives a zero edge margin for scrollBy.
        this.iconHeight = cursorIcon != null ? cursorIcon.getHeight() : 0;
        this.iconHalf = this.iconHeight >> 1;

        this.display = display;
        this.tracking = false;
        this.pendingRedraw = true;

        // Initialize components
        this.camera = new MapCamera(viewport, initialScale, startPosition, 1.5707964F);
        this.camera.setOffsetY(offsetY);
        // The auxiliary camera has clamping disabled since update places it beyond the world edge
        // to draw the wrapped part.
        this.auxCamera = new MapCamera(viewport, 1.0F, new int[]{0, 0}, 0.0F);
        this.auxCamera.disableClamping();
        this.bounds = new Bounds();

        this.buffer = GraphicsFactory.getInstance().createBlankImage(this.width, this.height);
        this.stepCount = 0;
        this.labelText = "";
        this.lastRunTime = System.currentTimeMillis();
        this.frameStartTime = this.lastRunTime;
        this.speedFactor = 10;
        // All redraws in update paint onto this texture of buffer, clipped to the full view.
        this.canvas = this.buffer.getTexture();
        this.canvas.setClip(0, 0, this.width, this.height);
        this.cursorPos = new int[]{viewport.halfWidth, viewport.halfHeight};
        this.anchorTile = new long[]{0L, 0L};
        this.cursorStart = new int[]{viewport.halfWidth, viewport.halfHeight};

        // Default state
        this.targetX = Integer.MAX_VALUE;
        this.targetY = Integer.MAX_VALUE;
        this.targetZoom = -1;
        this.currentZoom = -1;
        this.dirty = false;
        // The renderer shares canvas and the main camera and gets this engine, so it must be
        // created after both.
        this.mapRenderer = new MapRenderer(this.canvas, viewport, this.camera, offsetY, rendererMode, this);
        this.mapRenderer.setIcons(cursorIcon, cursorSelectedIcon);
        this.flagPending = false;
        this.bearing = 0.0F;
        // Needs camera and cursorPos, so it runs last.
        this.updateAnchor();
    }

    /* A tap on the map at (x, y) in view coordinates moves the cursor there. */
    public final void tapAt(int x, int y) {
        // The anchor follows the new cursor, and pendingRedraw enables the hit test for it on the
        // next untracked frame.
        this.cursorPos[0] = x;
        this.cursorPos[1] = y;
        this.pendingRedraw = true;
        this.updateAnchor();
    }

    /**
     * Moves the view by dx and dy; vertically, at a camera limit the cursor moves instead of the
     * camera until it is back at the middle or clamped to an edge. Any call also leaves tracking
     * and speeds up later scrolling.
     */
    public final void scrollBy(int dx, int dy) {
        int cameraDy = 0;
        if (dy < 0) {
            // Once the cursor is clamped at the top with the camera at its max limit, the whole
            // call returns early, so dx is dropped too.
            if (this.camera.isHitMaxLimit() && this.atTop) {
                return;
            }

            this.atBottom = false;
            if (this.camera.isHitMaxLimit()) {
                this.cursorPos[1] += dy;
                if (this.cursorPos[1] < this.top + this.iconHalf) {
                    this.cursorPos[1] = this.top + this.iconHalf;
                    this.atTop = true;
                }
            } else if (this.camera.isHitMinLimit()) {
                // At the min limit the cursor moves first; past the middle the overshoot moves the
                // camera. With middle 160, cursor 200 and dy -50, the cursor stops at 160 and the
                // camera moves -10.
                this.cursorPos[1] += dy;
                int middle = (this.top + this.bottom) / 2;
                if (this.cursorPos[1] < middle) {
                    cameraDy = this.cursorPos[1] - middle;
                    this.cursorPos[1] = middle;
                }
            } else {
                cameraDy = dy;
            }
        } else if (dy > 0) {
            // Mirror of the upward case: at the min limit with the cursor already clamped at the
            // bottom, the call does nothing.
            if (this.camera.isHitMinLimit() && this.atBottom) {
                return;
            }

            this.atTop = false;
            if (this.camera.isHitMinLimit()) {
                this.cursorPos[1] += dy;
                if (this.cursorPos[1] > this.bottom - this.iconHalf) {
                    this.cursorPos[1] = this.bottom - this.iconHalf;
                    this.atBottom = true;
                }
            } else if (this.camera.isHitMaxLimit()) {
                this.cursorPos[1] += dy;
                int middle = (this.top + this.bottom) / 2;
                if (this.cursorPos[1] > middle) {
                    cameraDy = this.cursorPos[1] - middle;
                    this.cursorPos[1] = middle;
                }
            } else {
                cameraDy = dy;
            }
        }

        // cameraMoved drives re-rendering and the layer flush in update, so it is false when the
        // cursor alone moved.
        this.cameraMoved = dx != 0 || cameraDy != 0;
        if (this.cameraMoved) {
            this.camera.moveBy(dx, cameraDy);
        }

        // Grows on every call, including ones that moved nothing; update resets it when no keys
        // are held.
        this.speedFactor += 20;
        if (this.tracking) {
            this.setTracking(false);
            this.rotateTo(0.0F);
            this.pendingRedraw = true;
        }

        // The world point under the cursor changes both when the cursor and when the camera moves.
        this.updateAnchor();
    }

    /**
     * Draws one tile for one z-order and pass through the given camera, unless its data has
     * expired, in which case a reload is scheduled instead.
     */
    private void drawItem(Tile tile, int zOrder, int pass, int firstPass, int[] screenBounds, boolean moved, Vector labelSink, boolean itemsOnly, MapCamera view) {
        try {
            // The value returned by getObjectId for the tile's layer is used as an age limit in
            // minutes, and 0 turns the check off.
            int expiryMinutes = this.tileSource.getObjectId(tile.layerId);
            boolean expired = false;

            if (expiryMinutes != 0) {
                for (int i = 0; i < tile.timestamps.length; i++) {
                    if (tile.timestamps[i] != 0 &&
                        System.currentTimeMillis() - tile.timestamps[i] > (long) expiryMinutes * 60000L) {
                        expired = true;
                        break;
                    }
                }
            }

            if (expired) {
                // The reload is scheduled only on the z-order 0 call, not on all 16 z-orders,
                // though each pass drawn for that z-order calls again.
                if (zOrder == 0) this.callback.scheduleLoad(tile.name);
                return;
            }

            this.mapRenderer.drawRoads(tile, zOrder, pass, firstPass, screenBounds, moved, labelSink, itemsOnly, view);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Returns the world point under the cursor, computed fresh from the camera rather than read
     * from anchorTile.
     */
    public final long[] getGeoPosition() {
        return this.camera.toWorld(
            this.cursorPos[0] - this.centerX,
            this.cursorPos[1] - this.centerY
        );
    }

    public final void setTracking(boolean enabled) {
        this.tracking = enabled;
        // Tracking also turns on automatic zoom easing via dirty and tells the renderer to draw
        // arrows.
        this.dirty = enabled;
        this.mapRenderer.setDrawArrows(enabled);
    }

    /**
     * Zooms about the tracked position at vertical offset viewOffset when tracking, otherwise
     * about the anchor at the cursor's offset, so that point keeps its screen place.
     */
    private void zoomStep(boolean zoomIn) {
        if (this.tracking) {
            this.camera.zoomAt(zoomIn, (long) this.targetX, (long) this.targetY, 0, this.viewOffset);
        } else {
            this.camera.zoomAt(zoomIn, this.anchorTile[0], this.anchorTile[1],
                this.cursorPos[0] - this.centerX,
                this.cursorPos[1] - this.centerY);
        }
        this.cameraMoved = true;
        // Clearing dirty stops the automatic zoom easing in update from undoing a manual zoom.
        this.dirty = false;
    }

    public final void rotateTo(float angle) {
        // The camera bearing is the angle plus π/2, moved into positive range by one full turn;
        // angle -2.0 gives -0.429, then 5.854.
        float bearing = angle + 1.5707964F;
        if (bearing < 0.0F) bearing += 6.2831855F;
        this.camera.setBearing(bearing);
    }

    /**
     * Converts the cursor's offset from the view center into world coordinates and stores them in
     * anchorTile.
     */
    public final void updateAnchor() {
        long[] world = this.camera.toWorld(this.cursorPos[0] - this.centerX, this.cursorPos[1] - this.centerY);
        this.anchorTile[0] = world[0];
        this.anchorTile[1] = world[1];
    }

    /**
     * When this returns true, update skips the redraw and only blits the existing buffer.
     */
    public final boolean isCanvasReady() {
        return this.canvas.isBold();
    }
}
