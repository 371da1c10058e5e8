/*
 * Holds the state for a map view that can be rotated and optionally drawn in perspective, and
 * draws that view into a pixel buffer that paint copies to a MIDP Graphics. setRotation fixes the
 * rotation origin, the heading and a square clip box. computeViewBounds then fits that box to the
 * screen aspect, sets tileScale and gives roadIndex the rotated visible rectangle. transformPoint,
 * isOffScreen and projectToEdge turn world points into screen points and pass their answers back
 * through the shared resultX/resultY fields, so each answer must be read before the next helper
 * call. initialize must run before setPitch or reset, and updateLabels must run before clearState.
 * findTurn and findNearestRoad match the road graph against roadIndex, and the state codes are
 * reported to stateListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply onDataChanged. resultX/resultY and maxX/maxY are scratch outputs that many
 * methods overwrite, so a value read after another call may already have been replaced.
 */
abstract class BaseMapView {
    protected RenderController theme;
    protected IndexListener stateListener;

    protected MapEngine routeData;

    /**
     * Second output coordinate of transformPoint, projectToEdge, isOffScreen, drawCar and
     * drawYouAreHere; read it right after the call.
     */
    protected int resultY;

    protected PoiIconCache mapHelper;

    protected SpriteBlender screen;

    protected NavState navState;

    /**
     * 0 after clearState, 1 after startSession or setRotation, 2 or -1 after setError, -2 after
     * markStopped while running.
     */
    protected int state;

    protected Throwable error;

    protected LineClipper projection;

    protected ScanlineRasterizer painter;

    protected LabelPlacer labels;

    protected int clipLeft;

    protected int clipRight;

    protected int clipTop;

    protected int clipBottom;

    /**
     * World point that the map rotates around; set to -1 until setRotation supplies it.
     */
    protected int originX;

    protected int originY;

    private int heading;

    /**
     * Fixed point with 1024 meaning 1.0; setRotation fills it, and every rotation here shifts
     * right by 10 (or by 9 at double precision) to undo the scale.
     */
    protected int cosHeading;

    protected int sinHeading;

    /**
     * World coordinate of the visible area's left edge, copied from clipLeft before
     * computeViewBounds makes the clip box relative.
     */
    protected int viewX;

    protected int viewY;

    protected IntLookupTable roadIndex;

    /**
     * Reusable point buffer that routeData.setObject fills; after findNearestRoad it holds the
     * chosen road's points.
     */
    protected RouteLine roadBuffer = new RouteLine();

    protected StateSnapshot indexBuffer = new StateSnapshot();

    /**
     * Connection list that routeData.addRecord fills; findNearestRoad reads whatever the last
     * addRecord left in it.
     */
    protected StateSnapshot edgeBuffer = new StateSnapshot();

    protected PixelImage mapImage;

    private MoveState arrowMarker = new MoveState();

    protected MoveState cameraMarker = new MoveState();

    protected int pendingCount;

    /**
     * Up to two edge ids from routeData.getIndices, with the matching offsets stored in the
     * parallel routeOffsets array.
     */
    private int[] routeEdgeIds;

    private int[] routeOffsets;

    protected int currentEdge;

    private int[] polyX = new int[4];
    private int[] polyY = new int[4];

    private Image arrowImage = null;

    protected Image cameraImage = null;

    private PixelImage youAreHereSprite = null;

    private PixelImage carIcon2d = null;

    private PixelImage carIcon3d = null;

    private int[] shapeX = new int[3];
    private int[] shapeY = new int[3];
    private int[] carXOffsets3d = new int[3];
    private int[] carYOffsets3d = new int[3];
    private int[] carXOffsets2d = new int[3];
    private int[] carYOffsets2d = new int[3];

    private int markerSize;

    private int pivotX;

    private int pivotY;

    /**
     * 105 plus MathUtil.isqrtInt(viewAngle), recomputed on each setPitch.
     */
    protected int tiltOffset;

    private int topMargin;
    private int baseScale;
    private int cameraDistance;
    private int cameraY;
    /**
     * Screen row of the perspective horizon; isOffScreen and drawSpeedCamera reject points too
     * close to it.
     */
    protected int horizonY;
    protected int laneWidthNear;
    private int laneWidthFar;

    protected int width;

    protected int height;

    protected long lastTime;

    protected int routeProgress;

    protected int lastTurn;

    protected int elevationOffset;

    protected boolean is3dView = false;

    /**
     * Static, so one pitch is shared by every view; setPitch only accepts values from 110 to 230.
     */
    private static int viewAngle = 160;

    protected boolean showLabels = false;

    protected boolean autoFollow = false;

    /**
     * Screen pixels per world unit, times 1024, chosen by computeViewBounds.
     */
    protected int tileScale;

    private int elapsedTotal;

    private int lastStartDelta;

    private int lastEndDelta;

    protected int resultX;

    protected boolean running;

    /**
     * Right and bottom bounds of the last car or position marker, paired with resultX/resultY as
     * the left and top.
     */
    protected int maxX;

    protected int maxY;

    /**
     * Index in roadIndex of the road that findNearestRoad last chose, or -1 when none was chosen.
     */
    protected int matchedIndex;

    private boolean savedIs3d = false;

    /**
     * Width and height are the pixel size of the view; the clip box and origin stay unset until
     * setRotation.
     */
    protected BaseMapView(int width, int height, boolean flag) {
        running = false;
        this.height = height;
        this.width = width;
        clipRight = 0;
        clipLeft = 0;
        clipBottom = 0;
        clipTop = 0;
        pendingCount = 0;
        elevationOffset = 0;
        lastTurn = 0;
        routeProgress = 0;
        state = 0;
        originX = -1;
        originY = -1;
    }

    /**
     * Needs routeData and screen to be set first. The clipper limits are twice the screen clip: a
     * 240-pixel clipRight gives xMax 480.
     */
    void initialize() {
        roadIndex = routeData.getHandler();
        roadBuffer = new RouteLine();
        indexBuffer = new StateSnapshot();
        edgeBuffer = new StateSnapshot();
        painter = new ScanlineRasterizer(screen);
        projection = new LineClipper(this);
        LineClipper proj = projection;
        proj.xMin = 0;
        proj.xMax = screen.clipRight << 1;
        proj.yMin = 0;
        proj.yMax = screen.clipBottom << 1;
        proj.bottom = height << 1;
        mapImage = new PixelImage();
        routeEdgeIds = new int[2];
        routeOffsets = new int[2];
        currentEdge = 0;
        showLabels = false;
        autoFollow = false;
    }

    /**
     * Label visibility can only change while not running, but autoFollow is always updated. The
     * first call creates the LabelPlacer whatever the flag is; later calls clear it when labels
     * are turned off.
     */
    final void updateLabels(boolean showLabelsIn, boolean autoFollowIn) {
        if (!running) {
            if (labels == null) {
                labels = new LabelPlacer(this, routeData, painter);
            } else if (!showLabelsIn) {
                labels.reset(null);
            }
            showLabels = showLabelsIn;
        }
        autoFollow = autoFollowIn;
    }

    /**
     * Loads images only when a theme exists. It then derives the triangle offsets around the car
     * point. The carIcon fields must already be loaded, because their sizes are read below without
     * a null check.
     */
    final void buildCarShape() {
        if (theme != null) {
            if (youAreHereSprite == null) {
                youAreHereSprite = new PixelImage();
                Image image;
                if ((image = ImageCache.loadImageCached(("/i/general/ur_here.png"), (true))) != null) {
                    youAreHereSprite.right = image.getWidth();
                    youAreHereSprite.bottom = image.getHeight();
                    youAreHereSprite.coordinates = new int[youAreHereSprite.right * youAreHereSprite.bottom];
                    image.getRGB(youAreHereSprite.coordinates, 0, youAreHereSprite.right, 0, 0, youAreHereSprite.right, youAreHereSprite.bottom);
                }
            }
            loadCarIcons(((NavState) navState).gradientEnabled);
            if (arrowImage == null) {
                arrowImage = ImageCache.loadImageCached(theme.title, (true));
            }
            if (cameraImage == null) {
                cameraImage = ImageCache.loadImageCached(("/i/traffic/speed_cameras.png"), (false));
            }
        }
        // A positive shift happens only in 3D, when cameraDistance exceeds the extra pad; it then
        // shrinks the marker with depth.
        int shift = 0;

        if (is3dView) {
            if (navState != null) {
                shift = cameraDistance - ((NavState) (navState)).extraPad;
            }
        }

        if (navState == null) {
            markerSize = 25;
        } else {
            markerSize = ((NavState) (navState)).baseHeight;
            if (shift <= 0) {
                markerSize += 2;
            }
        }

        int half = markerSize >> 1;
        // Example: markerSize 25 gives half 12. With height 320, topMargin 80 and shift 300, the
        // divisor is 233 - 80 = 153, so half = 3600 / 153 - 2 = 21.
        if (shift > 0) {
            half = (half * shift) / ((height * 73) / 100 - topMargin) - 2;
        }

        int i2;
        int i3;
        // With a 3D icon 40x48 the offsets are 9 and 9. Without the icon and with half 12, i4 is
        // (12 + 8) >> 1 = 10, giving 14 and 7.
        if (carIcon3d.right > 0 && carIcon3d.bottom > 0) {
            int i4 = carIcon3d.bottom;
            int carW;
            i2 = ((carW = carIcon3d.right) >> 2) - 1;
            i3 = (i4 >> 3) + (i4 >> 4);
        } else {
            int i4 = half + (half * 100) / 150 >> 1;
            int base = i4;
            int base2 = i4;
            i2 = i4 + 4;
            i3 = (base >> 1) + (base >> 2);

        }

        // Triangle corners are left base (-i2, i3), tip (0, -1.5 * i3) and right base (i2, i3),
        // relative to the car point.
        carXOffsets3d[0] = -i2;
        carYOffsets3d[0] = i3;

        carXOffsets3d[2] = i2;
        carYOffsets3d[2] = i3;

        carXOffsets3d[1] = 0;
        carYOffsets3d[1] = -(i3 + (i3 >> 1));

        int i4;
        int i5;
        // The 2D shape uses a fifth of the icon width and a sixth of its height, or reuses the 3D
        // numbers when there is no 2D icon.
        if (carIcon2d.right > 0 && carIcon2d.bottom > 0) {
            int i6 = carIcon2d.bottom;
            int carW2;
            i4 = (carW2 = carIcon2d.right) / 5;
            i5 = i6 / 6;
        } else {
            i4 = i2;
            i5 = i3;
        }

        carXOffsets2d[0] = -i4;
        carYOffsets2d[0] = i5;

        carXOffsets2d[2] = i4;
        carYOffsets2d[2] = i5;

        carXOffsets2d[1] = 0;
        // Tip height is (i5 - 1) * 2, because the shift binds after the subtraction.
        carYOffsets2d[1] = -(i5 - 1 << 1);

        // Leaves the 3D shape selected; drawCar picks the shape for the current mode anyway.
        shapeX = carXOffsets3d;
        shapeY = carYOffsets3d;
    }

    /**
     * Picks the day or night pair of icons and copies each image's ARGB pixels into a PixelImage.
     * An image that fails to load leaves its PixelImage freshly built, and buildCarShape and
     * drawCar test the size and pixel fields to fall back.
     */
    public final void loadCarIcons(boolean daytime) {
        carIcon3d = null;
        carIcon2d = null;
        carIcon2d = new PixelImage();
        carIcon3d = new PixelImage();
        Image icon2d;
        Image icon3d;
        if (daytime) {
            icon2d = ImageCache.loadImageCached((("/i/general/car_icon_2d.png")), (true));
            icon3d = ImageCache.loadImageCached((("/i/general/car_icon_3d.png")), (true));
        } else {
            icon2d = ImageCache.loadImageCached((("/i/general/car_icon_2d_night.png")), (true));
            icon3d = ImageCache.loadImageCached((("/i/general/car_icon_3d_night.png")), (true));
        }
        if (icon2d != null) {
            carIcon2d.right = icon2d.getWidth();
            carIcon2d.bottom = icon2d.getHeight();
            carIcon2d.coordinates = new int[carIcon2d.right * carIcon2d.bottom];
            icon2d.getRGB(carIcon2d.coordinates, 0, carIcon2d.right, 0, 0, carIcon2d.right, carIcon2d.bottom);
        }
        if (icon3d != null) {
            carIcon3d.right = icon3d.getWidth();
            carIcon3d.bottom = icon3d.getHeight();
            carIcon3d.coordinates = new int[carIcon3d.right * carIcon3d.bottom];
            icon3d.getRGB(carIcon3d.coordinates, 0, carIcon3d.right, 0, 0, carIcon3d.right, carIcon3d.bottom);
        }
    }
    /**
     * Forces flat drawing and saves the 3D flag for resume. A second pause before resume saves
     * false, so 3D is not restored.
     */
    final void pause(boolean flag) {
        savedIs3d = is3dView;
        is3dView = false;
        this.painter.setUsePerspective(false);
    }

    final void resume() {
        this.is3dView = savedIs3d;
        this.painter.setUsePerspective(this.is3dView);
    }

    /**
     * Sets up the perspective camera. Example with height 320, width 240, viewAngle 160, minOff 20
     * and pad 0: topMargin 80, baseScale 100, cameraDistance 360, cameraY = 320 - 36000 / 120 =
     * 20, horizonY = 20 + 36000 / 564 = 83. The return value is the pitch now in use, which is
     * unchanged when pitch is outside 110 to 230.
     */
    int setPitch(boolean enable3d, int pitch) {
        if (pitch >= 110 && pitch <= 230) {
            viewAngle = pitch;
        }

        int minOff = 20;
        short pad = 0;
        if (navState != null) {
            minOff = ((NavState) navState).minOffset;
            pad = ((NavState) navState).extraPad;
        }

        tiltOffset = 105 + MathUtil.isqrtInt(viewAngle);
        topMargin = this.height / 4;
        baseScale = (this.height * 100) / (2 * viewAngle);

        cameraDistance = this.height + (topMargin >> 1);

        // Keeps the camera at least minOff beyond the screen bottom; in the example 340 is the
        // floor, so 360 stays.
        if (cameraDistance < this.height + minOff) {
            cameraDistance = this.height + minOff;
        }
        cameraDistance += pad;
        baseScale += pad;

        cameraY = this.height - (cameraDistance * baseScale) / (cameraDistance - (this.height * 3) / 4);
        horizonY = this.height * (viewAngle - 90) / 180;
        horizonY += cameraDistance + topMargin;
        horizonY = cameraY + (cameraDistance * baseScale) / horizonY;

        painter.setPerspective(topMargin, baseScale, cameraDistance, cameraY, enable3d);

        // In the example nearEdge is 280 and farEdge 700, giving laneWidthFar = 168000 / 720 = 233
        // and laneWidthNear = 93.
        int nearEdge = cameraDistance - topMargin;
        int farEdge = cameraDistance + this.height + cameraY;

        laneWidthFar = (this.width * farEdge) / (cameraDistance << 1);
        laneWidthNear = (this.width * nearEdge) / (cameraDistance << 1);
        LineClipper proj = projection;
        int farW = laneWidthFar;
        int nearW = laneWidthNear;

        {
            // The slope is computed on doubled widths, then the widths are halved back: (466 -
            // 186) << 10 / 640 = 448 for a 320-pixel-high screen.
            int farCopy = farW;
            LineClipper projAlias = proj;
            projAlias.spare = (farCopy << 1);
            proj.halfSpan = (nearW << 1);
            proj.slope = (((proj.spare - proj.halfSpan) << 10) / proj.bottom);
            proj.spare >>= 1;
            proj.halfSpan >>= 1;
        }

        // Also overwrites the saved flag, so a later resume keeps this mode.
        is3dView = enable3d;
        savedIs3d = enable3d;
        buildCarShape();
        return viewAngle;
    }

    /**
     * Clears the road index and the drawing state, then seeds the route edges from routeData.
     * initialize and updateLabels must have run first, because routeEdgeIds and labels are used
     * here.
     */
    void reset() {
        this.roadIndex.reset();
        onDataChanged(null);
        clearState();
        pendingCount = 0;
        int[] edgeIds = routeEdgeIds;
        routeEdgeIds[1] = 0;
        edgeIds[0] = 0;
        currentEdge = 0;
        int[] indices;
        if ((indices = routeData.getIndices()) != null) {
            routeEdgeIds[0] = indices[0];
            if (indices.length > 1) {
                routeEdgeIds[1] = indices[1];
            }
            int[] values;
            if ((values = routeData.getValues()) != null) {
                routeOffsets[0] = values[0];
                if (values.length > 1) {
                    routeOffsets[1] = values[1];
                }
            }
        }
    }

    /**
     * Needs labels to exist. When screen is set, navState must be set too, because its colors are
     * read without a null check.
     */
    final void clearState() {
        currentEdge = 0;
        arrowMarker.reset();
        cameraMarker.reset();
        labels.reset(null);
        if (screen != null) {
            screen.setPalette(((NavState) navState).background, ((NavState) navState).fillColor, ((NavState) navState).gradientEnabled);
        }
        this.state = 0;
    }

    final void setPivot(int pivotX, int pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    abstract void onDataChanged(ItemList data);

    /**
     * Starts a drawing pass: state 1 and zeroed timing and route counters.
     */
    final void startSession() {
        state = 1;
        elapsedTotal = 0;
        lastEndDelta = 0;
        lastStartDelta = 0;
        elevationOffset = 0;
        lastTurn = 0;
        routeProgress = 0;
        roadIndex.reset();
        currentEdge = 0;
    }

    /**
     * Reduces the angle into 0 to 359, with negative angles mapped to 360 minus their reduced
     * size: -30 gives 330, and 725 gives 5. Exact multiples of -360 give 360.
     */
    final void setRotation(int angle, int i, int j) {
        state = 1;
        heading = angle;
        if (angle < 0) {
            angle = -angle;
        }
        for (; angle >= 360; angle -= 360) ;
        if (heading < 0) {
            heading = 360 - angle;
        } else {
            heading = angle;
        }
        int deg;
        long sinRaw;
        // MathUtil takes degrees times 1000000; a result of 100000000 becomes (100000000 * 1024 +
        // 1024) / 100000000 = 1024, which is 1.0 in the fixed point used here.
        cosHeading = (int) ((((sinRaw = (MathUtil.sin(deg = heading * 1000000))) << 10) + 1024L) / 100000000L);
        long cosRaw;
        this.sinHeading = (int) ((((cosRaw = (MathUtil.cos(deg))) << 10) + 1024L) / 100000000L);
        originX = i;
        originY = j;
        // Square box of side maxHeight around the origin: maxHeight 200 at (1000, 500) gives x 900
        // to 1100 and y 400 to 600.
        int half = ((((NavState) navState).maxHeight) >> 1);
        clipLeft = i - half;
        clipRight = i + half;
        clipTop = j - half;
        clipBottom = j + half;
    }

    /**
     * Tries the road at one end, then at the other. A side counts as a match when every connection
     * listed there, other than the road itself, is missing from roadIndex within limit. The first
     * match returns the opposite signed id, and 0 means neither side matched. edgeBuffer is left
     * holding the last list read.
     */
    final int findTurn(int roadId, int limit) {
        int result = 0;
        if (routeData.addRecord(roadId, edgeBuffer) == 1) {
            int remaining = edgeBuffer.size;
            for (int k = 0; k < edgeBuffer.size; k++) {
                int candidate;
                if (((candidate = (((StateSnapshot) (edgeBuffer)).slots[k])) != -roadId)) {
                    if (roadIndex.findValue(candidate, limit) < 0) {
                        remaining--;
                    }
                } else {
                    remaining--;
                }
            }
            if (remaining == 0) {
                result = -roadId;
            }
        }

        if (result == 0) {
            if (routeData.addRecord(-roadId, edgeBuffer) == 1) {
                int remaining = edgeBuffer.size;
                for (int k = 0; k < edgeBuffer.size; k++) {
                    int candidate;
                    if (((candidate = (((StateSnapshot) (edgeBuffer)).slots[k])) != roadId)) {
                        if (roadIndex.findValue(candidate, limit) < 0) {
                            remaining--;
                        }
                    } else {
                        remaining--;
                    }
                }
                if (remaining == 0) {
                    result = roadId;
                }
            }
        }

        return result;
    }

    /**
     * Picks, from the connections already in edgeBuffer, the road whose start direction best
     * matches (dx, dy). dx and dy must not both be 0, since lenSq is a divisor. The result is the
     * signed road id or 0, with roadBuffer loaded with that road.
     */
    final int findNearestRoad(int limit, int excluded, int dx, int dy) {
        int bestIndex = -1;
        int bestRoad = 0;
        matchedIndex = -1;
        int bestScore = 4000;
        int lenSq = dx * dx + dy * dy;
        // The heading's squared components are shared out of 32: (3, 4) gives wx = 9 * 32 / 25 =
        // 11 and wy = 20.
        int wx = (dx * dx << 5) / lenSq;
        int wy = (dy * dy << 5) / lenSq;
        int remaining = edgeBuffer.size;
        // Stops early once a perfect score of 0 is found.
        for (int k = 0; k < edgeBuffer.size && bestScore > 0; k++) {
            int roadId;
            // The excluded road is skipped in both directions. Roads missing from the index, roads
            // with bit 64 set, roads that cannot be loaded and roads with fewer than two points
            // are dropped from remaining.
            if (((roadId = (((StateSnapshot) (edgeBuffer)).slots[k])) != excluded) && ((roadId != -excluded))) {
                int index;
                if ((index = roadIndex.findValue(roadId, limit)) < 0) {
                    remaining--;
                } else if ((roadIndex.values[index] & 64) != 0) {
                    remaining--;
                } else if (routeData.setObject(roadId, roadBuffer) != 1) {
                    remaining--;
                } else if (roadBuffer.count < 2) {
                    remaining--;
                } else {
                    roadBuffer.direction = roadId;
                    int dxRoad;
                    int dyRoad;
                    // A negative id means the road is walked backwards, so its direction comes
                    // from the last two points.
                    if (roadId < 0) {
                        int last = roadBuffer.count - 1;
                        dxRoad = roadBuffer.priorities[last - 1] - roadBuffer.priorities[last];
                        dyRoad = roadBuffer.timers[last - 1] - roadBuffer.timers[last];
                    } else {
                        dxRoad = roadBuffer.priorities[1] - roadBuffer.priorities[0];
                        dyRoad = roadBuffer.timers[1] - roadBuffer.timers[0];
                    }
                    // Compare the squared direction components of the road with those of the heading
                    int len;
                    int score;
                    // The score is near 0 for parallel directions. With heading (3, 4), road (3,
                    // 4) scores 11 * 20 - 11 * 20 = 0, while road (-4, 3) scores 20 * 20 - 11 * 11
                    // = 279.
                    if ((score = (((dxRoad * dxRoad << 5) / (len = dxRoad * dxRoad + dyRoad * dyRoad)) * wy) - (wx * ((dyRoad * dyRoad << 5) / len))) < 0) {
                        score = -score;
                    }
                    // A negative dot product means the road points against the heading, so it is
                    // penalised by 2000 and only beats the 4000 start when nothing better exists.
                    if (dx * dxRoad + dy * dyRoad < 0) {
                        score += 2000;
                    }
                    if (score < bestScore) {
                        bestScore = score;
                        bestIndex = index;
                        bestRoad = roadId;
                    }
                }
            } else {
                remaining--;
            }
        }
        // A weak best match above 700 is dropped only when more than one candidate was left; a
        // lone candidate is accepted even with a score of 2500.
        if (bestScore > 700 && remaining > 1) {
            bestRoad = 0;
        }
       if (bestRoad != 0) {
           matchedIndex = bestIndex;
           // roadBuffer may hold a later candidate, so it is reloaded for the winner.
           if (bestRoad != roadBuffer.direction && routeData.setObject(bestRoad, roadBuffer) != 1) {
               bestRoad = 0;
           }
       }
        return bestRoad;
    }

    /**
     * Must follow setRotation with a non-empty clip box, since both spans are divisors. Afterwards
     * the clip box is relative to its top-left corner and times 1024.
     */
    final void computeViewBounds() {
        int spanX = clipRight - clipLeft;
        int spanY = clipBottom - clipTop;
        // Takes the smaller of the two axis scales and widens the other axis to fit. For a 240x320
        // screen and a 200x200 box: scale = 245760 / 200 = 1228, extraY = 327680 / 1228 - 200 =
        // 66, so 33 is added above and below.
        int scale = (height << 10) / spanY;
        int scaleX;
        if ((scaleX = (width << 10) / spanX) < scale) {
            scale = scaleX;
        }
        int extraX;
        if ((extraX = (((width << 10) / scale) - spanX)) > 0) {
            clipLeft -= extraX >> 1;
            clipRight = clipRight + extraX - (extraX >> 1);
        }
        int extraY;
        if ((extraY = (((height << 10) / scale) - spanY)) > 0) {
            clipTop -= extraY >> 1;
            clipBottom = clipBottom + extraY - (extraY >> 1);
        }
        tileScale = scale;
        viewX = clipLeft;
        viewY = clipTop;
        // In 3D the visible ground is a trapezoid: the near edge is at clipTop, and the far edge
        // is at 120% of the depth, widened by laneWidthFar / width.
        if (is3dView) {
            int midX = clipRight + clipLeft >> 1;
            int halfNear = ((clipRight - clipLeft + 200) >> 1);
            halfNear = (halfNear * laneWidthFar) / width;
            polyX[1] = midX - halfNear;
            polyX[2] = midX + halfNear;
            polyY[1] = clipTop + (clipBottom - clipTop) * 120 / 100;
            polyY[2] = polyY[1];
            int halfNarrow = ((clipRight - clipLeft + 50) >> 1);
            halfNarrow = (halfNarrow * laneWidthNear) / width;
            polyX[0] = midX - halfNarrow;
            polyX[3] = midX + halfNarrow;
            polyY[0] = clipTop - 1;
            polyY[3] = clipTop - 1;
        } else {
            polyX[0] = clipLeft - 1;
            polyY[0] = clipTop - 1;
            polyX[1] = clipLeft - 1;
            polyY[1] = clipBottom + 1;
            polyX[2] = clipRight + 1;
            polyY[2] = clipBottom + 1;
            polyX[3] = clipRight + 1;
            polyY[3] = clipTop - 1;
        }
        // Rotate the visible area around the origin and pass its bounding box to the road index
        for (int k = 0; k < 4; k++) {
            int dx = polyX[k] - originX;
            int dy = polyY[k] - originY;
            polyX[k] = originX + (dx * cosHeading + dy * sinHeading + 512 >> 10);
            polyY[k] = originY - (dx * sinHeading - dy * cosHeading + 512 >> 10);
        }
        int maxX;
        int boundMinX = maxX = polyX[0];
        int maxY;
        int boundMinY = maxY = polyY[0];
        for (int k = 1; k < 4; k++) {
            int px;
            if ((px = polyX[k]) < boundMinX) {
                boundMinX = px;
            } else if (px > maxX) {
                maxX = px;
            }
            int py;
            if ((py = polyY[k]) < boundMinY) {
                boundMinY = py;
            } else if (py > maxY) {
                maxY = py;
            }
        }
        // The road index is given the bounding box of the rotated corners, not the corners
        // themselves.
        roadIndex.setViewport(boundMinX, boundMinY, maxX, maxY);
        clipRight -= clipLeft;
        clipLeft = 0;
        clipBottom -= clipTop;
        clipTop = 0;
        clipRight <<= 10;
        clipBottom <<= 10;
    }

    /**
     * Maps a world point to the screen at double precision: shifting by 9 keeps one extra bit, y
     * is flipped against height * 2, and both are halved at the end. The result is left in
     * resultX/resultY.
     */
    final void transformPoint(int worldX, int worldY, boolean flag) {
        long cosH = cosHeading;
        long sinH = sinHeading;
        long baseX = ((originX - viewX) << 10) + 512;
        long baseY = ((originY - viewY) << 10) + 512;
        long dxL = worldX - originX;
        long dyL = worldY - originY;
        long tx = baseX + dxL * cosH - dyL * sinH >> 9;
        long ty = baseY + dxL * sinH + dyL * cosH >> 9;
        long sx = tx * tileScale + 512 >> 10;
        long sy = (height << 1) - (ty * tileScale + 512 >> 10);
        resultX = (int) (sx >> 1);
        resultY = (int) (sy >> 1);
    }

    /**
     * Rotates the vector (worldX, worldY) and converts it to screen pixels. It is rescaled so that
     * 100 world units are half of scale pixels, or half their own screen length when scale is 0 or
     * less. Modes 1 to 3 then negate it or turn it 90 degrees.
     */
    final int projectToEdge(int worldX, int worldY, int scale, int mode) {
        int rx = (worldX * cosHeading - worldY * sinHeading + 512 >> 9);
        int ry = (worldX * sinHeading + worldY * cosHeading + 512 >> 9);
        int sx = (rx * tileScale + 512 >> 10);
        int sy = -(ry * tileScale + 512 >> 10);
        int unit = (100 * tileScale + 512 >> 10);
        if (scale <= 0) {
            scale = unit;
        }
        int hx = (((sx * scale) / unit) >> 1);
        int hy = (((sy * scale) / unit) >> 1);
        switch (mode) {
            case 1:
                resultX = -hx;
                resultY = -hy;
                break;
            case 2:
                resultX = hy;
                resultY = -hx;
                break;
            case 3:
                resultX = -hy;
                resultY = hx;
                break;
            default:
                resultX = hx;
                resultY = hy;

        }
        if (hx < 0) {
            hx = -hx;
        }
        if (hy < 0) {
            hy = -hy;
        }
        // Returns 0 or 1 from the sign of resultY when the vertical part is larger, otherwise 2 or
        // 3 from the sign of resultX; mode 5 first doubles hx when resultY is not positive.
        int side;
        if (hy > hx) {
            if (mode >= 4) {
                if (mode == 5 && resultY <= 0) {
                    hx <<= 1;
                }
                if (hy > (hx >> 1)) {
                    side = (resultY > 0 ? (1) : 0);
                } else {
                    side = (resultX < 0 ? (2) : 3);
                }
            } else {
                side = (resultY > 0 ? (1) : 0);
            }
        } else {
            side = (resultX < 0 ? (2) : 3);
        }
        return side;
    }

    /**
     * Projects a flat screen point into perspective, leaves it in resultX/resultY and says whether
     * it falls off the sides, below the bottom or within 10 rows of the horizon. With the setPitch
     * example, (170, 200) has depth 240 and maps to (195, 170), which is on screen. A row equal to
     * topMargin + cameraDistance gives depth 0.
     */
    final boolean isOffScreen(int i, int j) {
        int halfWidth = width + 1 >> 1;
        int dx = i - halfWidth;
        int dy = j - topMargin;
        int depth = cameraDistance - dy;
        resultX = halfWidth + (cameraDistance * dx) / depth;
        resultY = cameraY + (cameraDistance * baseScale) / depth;
        boolean off = false;
        if (resultX < 0 || resultX > width) {
            off = true;
        } else if (resultY > height) {
            off = true;
        } else if (resultY < horizonY + 10) {
            off = true;
        }
        return off;
    }

    /**
     * Draws the car at a world point, with a rotated triangle on top. A negative headingDeg keeps
     * the triangle unrotated. resultX/resultY to maxX/maxY end up as the box around the car point
     * and the three corners.
     */
    final void drawCar(int worldX, int worldY, int headingDeg) {
        int relX = worldX - originX;
        int relY = worldY - originY;
        int rotX = relX * cosHeading - relY * sinHeading;
        int rotY = relX * sinHeading + relY * cosHeading;
        int sx = (rotX + 512 >> 10) - viewX + originX;
        int sy = (rotY + 512 >> 10) - viewY + originY;
        int screenX = sx * tileScale + 512 >> 10;
        int screenY = height - (sy * tileScale + 512 >> 10) + 1;
        int cosF = 1024;
        int sinF = 0;
        if (headingDeg >= 0) {
            // Car heading relative to the map heading, in the same millionths of a degree as
            // setRotation, scaled to 1024 the same way.
            int diff = (headingDeg - heading) * 1000000;
            long scaleNum = 1024L;
            long scaleDen = 100000000L;
            long sinRaw = MathUtil.sin(diff);
            long cosRaw = MathUtil.cos(diff);
            cosF = (int) (sinRaw * scaleNum / scaleDen);
            sinF = (int) (cosRaw * scaleNum / scaleDen);
        }
        PixelImage carIcon;
        if (is3dView) {
            isOffScreen(screenX, screenY);
            screenX = resultX;
            screenY = resultY;
            carIcon = carIcon3d;
            shapeX = carXOffsets3d;
            shapeY = carYOffsets3d;
        } else {
            carIcon = carIcon2d;
            shapeX = carXOffsets2d;
            shapeY = carYOffsets2d;
        }
        if (carIcon.coordinates != null) {
            // The post-increments move the triangle one pixel right and down from the sprite's
            // corner.
            carIcon.left = screenX++;
            carIcon.top = screenY++;
            screen.drawSprite(carIcon);
        }

        resultX = maxX = screenX;
        resultY = maxY = screenY;
        painter.beginStroke(pivotX, pivotY, 0);
        painter.startStroke(4, false);
        int offX;
        // The first stroke point lies 3 pixels along the rotated axis from the car point and is
        // not counted in the bounds.
        int tipX = (offX = (cosF * 0 - sinF * 3) + 512 >> 10) + screenX;
        int offY;
        int tipY = (offY = (sinF * 0 + cosF * 3) + 512 >> 10) + screenY;
        painter.strokeTo(tipX, tipY);
        for (int k = 0; k < 3; k++) {
            int ox;
            int px = (ox = (shapeX[k] * cosF - shapeY[k] * sinF) + 512 >> 10) + screenX;
            int oy;
            int py = (oy = (shapeX[k] * sinF + shapeY[k] * cosF) + 512 >> 10) + screenY;
            painter.strokeTo(px, py);
            if (px < resultX) {
                resultX = px;
            } else if (px > maxX) {
                maxX = px;
            }
            if (py < resultY) {
                resultY = py;
            } else if (py > maxY) {
                maxY = py;
            }
        }
        painter.finish();
    }

    /**
     * Draws the position marker at a world point. The sprite's width replaces size when the sprite
     * has pixels. Example: size 20 at (100, 150) gives the bounds 90 to 110 and 140 to 160.
     */
    final void drawYouAreHere(int worldX, int worldY, int size) {
        int relX = worldX - originX;
        int relY = worldY - originY;
        int rotX = relX * cosHeading - relY * sinHeading;
        int rotY = relX * sinHeading + relY * cosHeading;
        int sx = (rotX + 512 >> 10) - viewX + originX + 1;
        int sy = (rotY + 512 >> 10) - viewY + originY;
        int screenX = sx * tileScale + 512 >> 10;
        int screenY = height - (sy * tileScale + 512 >> 10) + 1;
        if (is3dView) {
            isOffScreen(screenX, screenY);
            screenX = resultX;
            screenY = resultY;
        }
        if (youAreHereSprite.coordinates != null) {
            size = youAreHereSprite.right;
        }
        int half = size >> 1;
        resultX = screenX - half;
        maxX = screenX + half;
        resultY = screenY - half;
        maxY = screenY + half;
        if (youAreHereSprite.coordinates == null) {
            // No sprite available: draw a diamond instead
            painter.beginStroke(pivotX, -16777216, 0);
            painter.startStroke(4, false);
            int top = screenY - half;
            int cx = screenX;
            painter.strokeTo(cx, top);
            painter.strokeTo(cx + half, top + half);
            int cx2 = screenX;
            int bottom = screenY + half;
            painter.strokeTo(cx2, bottom);
            painter.strokeTo(cx2 - half, bottom - half);
            painter.finish();
        } else {
            youAreHereSprite.left = screenX;
            youAreHereSprite.top = screenY;
            screen.drawSprite(youAreHereSprite);
        }
    }

    /**
     * Places the route arrow marker on currentEdge, at the offset stored for that edge's slot. Any
     * failed check resets the marker, so paint then skips it. velX/velY hold the image size so
     * that paint can center it.
     */
    final void drawSpeedCamera(int clearance) {
        int rx;
        int ry;
        int offset;
        arrowMarker.reset();
        if (arrowImage != null && currentEdge != 0) {
            arrowMarker.velX = arrowImage.getWidth();
            arrowMarker.velY = arrowImage.getHeight();
            if (routeData.setObject(currentEdge, roadBuffer) != 1) {
                return;
            }
            if (currentEdge == routeEdgeIds[0]) {
                offset = routeOffsets[0];
            } else {
                offset = routeOffsets[1];
            }
            arrowMarker.computeSegment(offset, offset, currentEdge, roadBuffer);
            transformPoint(arrowMarker.posX, arrowMarker.posY, true);
            rx = resultX;
            if ((ry = resultY) <= 0 || ry >= height) {
                arrowMarker.reset();
                return;
            }
            if (is3dView) {
                isOffScreen(rx, ry);
                rx = resultX;
                ry = resultY;
                // Rejects points in the first eighth of the ground below the horizon: with height
                // 320 and horizon 83 the margin is 29, so rows up to 112 are dropped.
                int margin = height - horizonY >> 3;
                if (ry <= horizonY + margin) {
                        arrowMarker.reset();
                        return;
                }
            }
            int offX = 0;
            int offY = 0;
            int hit;
            // Pushes the marker clearance + 10 pixels to the side, turned 90 degrees from the
            // segment direction. The push is only used when its horizontal part is at least its
            // vertical part.
            if ((hit = routeData.findIndex(currentEdge)) != 1 && clearance > 0) {
            int side = (hit == 2 ? (2) : 3);
                projectToEdge(arrowMarker.dirX, arrowMarker.dirY, clearance + 10, side);
            if (((resultX > 0 ? (resultX) : (-resultX))) >= ((resultY > 0 ? (resultY) : (-resultY)))) {
                offX = resultX;
                offY = resultY;
            }
            }
            int finalX = rx + offX;
            int finalY;
            if ((finalY = ry + offY) <= 0 || finalY >= height) {
                arrowMarker.reset();
            } else if (finalX <= 0 || finalX >= width) {
                arrowMarker.reset();
            } else {
                arrowMarker.setNext(finalX, finalY);
            }
        }
    }

    /**
     * Copies the buffer to graphics at (x, y), then overlays labels, the camera marker and the
     * arrow marker. When flip is set it draws filled runs instead of calling drawRGB. Colors are
     * compared without alpha, and the outer rows keep the base fill.
     */
    final void paint(Graphics graphics, int x, int y, boolean flip) {
        SpriteBlender screenBuf;
        int[] pixels = (screenBuf = screen).pixels;
        if (flip) {
            // Fill with the base color, then draw each run of other-colored pixels as a line
            int base = screen.baseColor;
            int py = y;
            int px = x;
            int[] pix = pixels;
            Graphics g1 = graphics;
            BaseMapView map = this;
            int maxCol = width - 1;
            int maxRow = map.height - 1;
            int baseMasked = base & 0xffffff;
            int runColor = baseMasked;
            g1.setColor(runColor);
            g1.fillRect(px, py, map.width, map.height);
            for (int row = 1; row < maxRow; row++) {
                int pixel = runColor;
                int index = row * map.width + 1;
                int col = 0;
                while (col < maxCol) {
                    int runBase = base & 0xffffff;
                    int runEnd = col;
                    // Skips pixels that equal the base color; the next loop then extends the run
                    // while the color repeats.
                    while (++runEnd < maxCol && (pixel = pix[index++] & 0xffffff) == runBase) {
                    }
                    col = runEnd;
                    runColor = pixel;
                    for (; col < maxCol && (pixel = pix[index] & 0xffffff) == runColor; index++, col++) {
                    }
                    g1.setColor(runColor);
                    g1.drawLine(px + runEnd, py + row, px + col, py + row);
                }
            }
        } else {
            graphics.drawRGB(pixels, 0, width, x, y, width, height, false);
        }
        if (showLabels) {
            LabelPlacer lp = labels;
            int py2 = y;
            int px2 = x;
            Graphics g2 = graphics;
            LabelPlacer lp2 = lp;
            if (lp.settings != null) {
                g2.setColor(lp2.settings.labelColor);
                // At most 10 labels with a non-zero kind are drawn per frame; each is drawn endX
                // rows above its stored point.
                int budget = 10;
                for (int li = 0; li < lp2.count && budget > 0; li++) {
                    MoveState lbl;
                    if ((lbl = lp2.labels[li]).kind != 0) {
                        budget--;
                        char[] cs;
                        if ((cs = lp2.labelTexts[li]) != null) {
                            int lx = px2 + lbl.nextX;
                            int ly = py2 + lbl.nextY - lbl.endX;
                            lp2.settings.font.drawChars(cs, g2, lx, ly, 0);
                        }
                    }
                }
            }
        }
        if (cameraMarker.kind != 0) {
            int dx = cameraMarker.nextX;
            int dy = cameraMarker.nextY - (cameraMarker.velY >> 1);
            // Flag bit 0x80 moves the camera image left by its width; its y is always centered.
            if ((cameraMarker.flags & 0x80) != 0) {
                dx -= cameraMarker.velX;
            }
            graphics.drawImage(cameraImage, x + dx, y + dy, 0);
        }
        if (arrowMarker.kind != 0) {
            int ax = arrowMarker.nextX - (arrowMarker.velX >> 1);
            int ay = arrowMarker.nextY - (arrowMarker.velY >> 1);
            graphics.drawImage(arrowImage, x + ax, y + ay, 0);
        }
    }

    /**
     * flag or a running state moves the state to 2; otherwise a non-null cause sets -1, and a null
     * cause leaves the state as it is. The listener is only told when flag is false.
     */
    final void setError(Throwable cause, boolean flag) {
        if (flag || state == 1) {
            state = 2;
        } else if (cause != null) {
            state = -1;
        }
        if (stateListener != null && !flag) {
            stateListener.onIndexChanged(state);
        }
    }

    /**
     * Adds the milliseconds since the given start time to elapsedTotal and keeps the time for the
     * next measure.
     */
    final void recordStart(long since) {
        lastTime = System.currentTimeMillis();
        lastStartDelta = (int) (lastTime - since);
        elapsedTotal += lastStartDelta;
    }

    final void recordEnd(long since) {
        lastTime = System.currentTimeMillis();
        lastEndDelta = (int) (lastTime - since);
        elapsedTotal += lastEndDelta;
    }

    /**
     * Only a running state (1) can move to stopped (-2).
     */
    final void markStopped() {
        if (state == 1) {
            state = -2;
        }
    }
}
