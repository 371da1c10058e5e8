/*
 * Draws a navigation HUD and overlays on top of a map view and forwards input to the application
 * state. The constructor creates the canvas and its drawing buffer through GraphicsFactory and
 * picks fonts by screen width. start binds the AppState and route progress, loads the lane divider
 * image and lays out the screen. paintAll then draws the top bar, the road and street bands, lane
 * images, turn labels and the direction arrow, followed by the subclass hooks paintMain, paintHud
 * and paintForeground, the animation and the scale bar. The field contentBottom carries the lowest
 * drawn band from one step to the next. renderer, infoPanel and laneImageFactory must be set
 * before start, because layoutContents dereferences them.
 */
package unnamed;

/**
 * Abstract base class for screens.
 * Implements common rendering, input handling, and state management logic.
 */
public abstract class MapDisplay implements ScreenListener, InputTarget, Paintable {

    // Font definitions
    private static TextPainter bigFont = GraphicsFactory.getInstance().createSurface(3, 1);
    /**
     * Used for the road and street bands when the screen is taller than 320 pixels.
     */
    protected static final TextPainter mediumFont = GraphicsFactory.getInstance().createSurface(2, 1);
    private static TextPainter smallFont = GraphicsFactory.getInstance().createSurface(1, 1);
    /**
     * Used for the badge number and as the label or value font on narrow screens.
     */
    private static TextPainter tinyFont = GraphicsFactory.getInstance().createSurface(0, 1);
    static { smallFont.getCount(); }

    // Resource loaders and controllers
    protected LaneImageFactory laneImageFactory;
    protected NavigationController navigationController;
    protected PreferenceStore canvas;
    /**
     * Supplies the route texts, the maneuver icon, lane images and turn labels; layout and
     * painting dereference it without a null check.
     */
    protected NavigationState infoPanel;
    /**
     * Optional; while it is null, the scroll bar positions stay unchanged and updateAnimation does
     * nothing.
     */
    protected LoadingIndicator menuTimer;
    protected AppState controller;

    // Visibility flags
    private boolean visible = true;
    /**
     * paintAll calls paintMain when either this flag or visible is set.
     */
    protected boolean needsRedraw = true;
    protected boolean paused = false;

    // Layout configuration flag
    private boolean showSideBar = true;
    /**
     * The constructor may replace these with tinyFont on narrow screens.
     */
    private TextPainter labelFont = MapDisplay.smallFont;
    private TextPainter valueFont = MapDisplay.smallFont;
    private boolean showExtra = true;
    private boolean redrawPending = false;

    // Graphics buffer
    protected DrawingSurface graphics;
    private GraphicsFactory toolkit;
    private ScreenMetrics layout;
    private Picture dividerImage;
    /**
     * Height of the divider image plus 4 pixels of padding above and below; it is also the height
     * of the lane strip at the bottom of the screen.
     */
    private int dividerHeight;
    private RouteState routeProgress;
    /**
     * The string form of lastBadgeNumber, rebuilt only when the leg code changes, so paintAll
     * allocates no new string on each frame.
     */
    private String badgeNumberText = "0";
    private int lastBadgeNumber = 0;

    // Content layout properties
    protected int selectedIndex = 0;
    protected String placeholder = "---";
    /**
     * Reset to 0 at the start of each paint. The top bar and the road band raise it to their
     * bottom edge, and the direction arrow is placed below it.
     */
    protected int contentBottom = 0;
    protected int scrollBarX;
    protected int scrollBarY;
    private int labelWidth;
    private int leftInset;
    private int rightEdge;
    private Picture badgeImage;
    private int valueWidth;

    // Cache for string formatting to avoid repeated object creation
    protected int cachedLane;
    /**
     * Holds the bearing behind cachedRightText; cachedValueKey holds the distance text whose
     * bigFont width is stored in valueWidth.
     */
    private float cachedValue;
    private String cachedValueKey;

    private String cachedLabel;
    protected String cachedLeftText;
    private String cachedRightText;
    private int cachedIndex;
    protected String cachedRightLabel;

    protected Picture emptyImage = LaneImageFactory.PLACEHOLDER_BAD_ICON;
    protected MapView renderer;

    /**
     * Constructs the screen and adapts fonts and panels to the display size.
     */
    public MapDisplay() {
        // The canvas starts disabled, and graphics is the canvas's own model buffer.
        toolkit = GraphicsFactory.getInstance();
        canvas = toolkit.createLoader(this, this);
        canvas.setEnabled(false);
        graphics = canvas.getModel();
        layout = new ScreenMetrics(canvas.getMode(), canvas.getLevel(), canvas.isVisible());

        MapDisplay self = this;
        // Screens up to 128 pixels wide drop the side column and the second turn label and use the
        // tiny value font. Screens from 129 to 176 pixels wide use the tiny font for both labels
        // and values; wider screens keep the small fonts.
        if (canvas.getMode() <= 128) {
            self.showSideBar = false;
            self.showExtra = false;
            self.valueFont = tinyFont;
        } else if (self.canvas.getMode() <= 176) {
            self.labelFont = tinyFont;
            self.valueFont = tinyFont;
        }

        // Because cachedLane and cachedIndex start at 0, these placeholders stay until the route
        // duration or distance differs from 0.
        cachedRightLabel = placeholder;
        cachedLeftText = placeholder;
    }

    public final DrawingSurface getGraphics() {
        return graphics;
    }

    public final PreferenceStore getDisplay() {
        return canvas;
    }

    public final ScreenMetrics getLayout() {
        return layout;
    }

    /**
     * Initializes the screen with the given application state.
     */
    public void start(AppState app) {
        controller = app;
        navigationController = NavigationController.getInstance();
        routeProgress = navigationController.getRouteState();
        // dividerHeight has to be computed before layoutContents, which subtracts it to get the
        // renderer's maximum height.
        dividerImage = GraphicsFactory.getInstance().createText("lanes_divider.png");
        dividerHeight = dividerImage.getHeight() + 4 + 4;
        layoutContents(canvas.getMode(), canvas.getLevel());
    }

    public void onScroll(int width, int height) {
        // The buffer is read again from the canvas and clipped to the new size when it is
        // non-null; the layout is then recomputed and the renderer is pointed at the buffer.
        graphics = canvas.getModel();
        if (graphics != null) {
            graphics.setClip(0, 0, width, height);
        }
        layoutContents(width, height);
        renderer.setTileSource(graphics);
    }

    /**
     * Recalculates layout boundaries and positioning of UI elements based on screen size.
     */
    protected final void layoutContents(int width, int height) {
        // Returns early when there is no canvas, so the layout, renderer and info panel are left
        // untouched.
        if (canvas == null) {
            return;
        }

        if (this.layout != null) {
            this.layout.setSize(width, height);
        }

        ScreenMetrics metrics;
        // For example, a half height of 160 and a dividerHeight of 30 give a renderer maximum
        // height of 160 - 50 = 110.
        int footerY = (metrics = this.layout).halfHeight - (dividerHeight + 20);
        renderer.setMaxHeight(footerY);
        toolkit.wrapImage(laneImageFactory.getDefaultIcon(29));
        // The width of six zeros in the big font sets the label width. A 2-pixel inset on each
        // side is added only on screens 128 pixels wide or less, and rightEdge is whatever width
        // remains.
        labelWidth = bigFont.indexOf("000000"); // Pre-calculate width of a large number

        if (width > 128) {
            this.leftInset = 0;
        } else {
            this.leftInset = 2;
        }
        labelWidth += 2 * this.leftInset;
        rightEdge = width - labelWidth;
        // The turn index is three quarters of the canvas width; for example, 240 gives 180.
        infoPanel.setTurnIndex(3 * canvas.getMode() / 4);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        needsRedraw = true;
        // Hiding or showing the screen forces paintMain on the next paint and disables the canvas.
        redrawPending = false;
        canvas.setEnabled(false);
    }

    /* The map is drawn and its tiles are loaded only while its screen is shown. */
    public final void onOpen() {
        renderer.setVisible(true);
    }

    public final void onClose() {
        renderer.setVisible(false);
    }

    public final int getHeight() {
        return canvas.getLevel();
    }

    public final int getWidth() {
        return canvas.getMode();
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Returns 1 while visible and 0 otherwise.
     */
    public final int getVisibleCode() {
        if (visible) {
            return 1;
        }
        return 0;
    }

    public final void setVisibleByIndex(int index) {
        // Any negative index hides the screen; zero or a positive index shows it.
        visible = index >= 0;
    }

    /**
     * Draws the map and the screen into the canvas's paint target: MIDP's flushGraphics shows the
     * off-screen buffer, MicroEmulator's only repaints, so paint draws them in both.
     */
    public final void onSelect(DrawingSurface target) {
        AppState controller;
        controller = this.controller;
        ((MapView) controller.mapView).drawTo(target, 0, 0);
        paintAll(target);
    }

    /**
     * Forces a repaint of the screen.
     */
    public final void repaint() {
        paintAll(graphics);
        // The canvas is reset only when it has no keyboard and is not paused.
        if (!canvas.hasKeyboard() && !canvas.isPaused()) {
            canvas.reset();
        }
    }

    /**
     * Paints the screen into its own graphics buffer.
     */
    public final void paintBase() {
        paintAll(graphics);
    }

    /**
     * Main rendering pipeline for the screen, drawing HUD, overlays, and specific screen contents.
     */
    private void paintAll(DrawingSurface target) {
        // The clip is reset to the full screen, and contentBottom restarts from the top on every
        // paint.
        target.setClip(0, 0, getWidth(), getHeight());
        contentBottom = 0;

        if (visible) {
            DrawingSurface gfx = target;
            MapDisplay self = this;
            int width = getWidth();
            self.infoPanel.updateRouteInfo();
            boolean controllerReady = self.isControllerReady();

            // The top bar is drawn only when the info panel is ready, a route session exists, the
            // controller's map view is active, and either the screen is visible or the controller
            // is loaded.
            if (self.infoPanel.isReady() && self.navigationController.getRouteSession() != null && (self.visible || self.controller.isLoaded()) && controllerReady) {

                Picture icon = self.infoPanel.getCurrentIcon();
                self.badgeImage = icon;

                String badgeText;
                MapEntry currentLeg = self.navigationController.getRouteState().leg;
                MapDisplay self2 = self; // Alias for next block

                // A number badge applies only to legs of type 4 or 5 with a positive code; for
                // example, type 4 with code 3 gives the text "3".
                if (currentLeg.getType() != 4 && currentLeg.getType() != 5 || currentLeg.getCode() <= 0) {
                    badgeText = null;
                } else {
                    if (self2.lastBadgeNumber != currentLeg.getCode()) {
                        self2.badgeNumberText = String.valueOf(currentLeg.getCode());
                        self2.lastBadgeNumber = currentLeg.getCode();
                    }
                    badgeText = self2.badgeNumberText;
                }

                String badgeTextCopy = badgeText;
                if (badgeText != null) {
                    // While the info panel is not active, the number is drawn onto a new blank
                    // image that copies the icon, so the icon returned by the info panel is left
                    // unchanged.
                    if (!self2.infoPanel.isActive()) {
                        Picture badge = self2.badgeImage;
                        String badgeText2 = badgeTextCopy;
                        Picture badgeCopy = badge;
                        Picture badgeResult;
                        if (badge == null) {
                            badgeResult = null;
                        } else {
                            Picture tempImage;
                            DrawingSurface textureGfx;
                            (textureGfx = (tempImage = GraphicsFactory.getInstance().createBlankImage(badgeCopy.getWidth(), badgeCopy.getHeight())).getTexture()).drawBitmap(badgeCopy, 0, 0, 20);
                            TextPainter font = tinyFont;
                            textureGfx.setColor(16777215);
                            textureGfx.setTextEffect(font);
                            int textWidth = font.indexOf(badgeText2);
                            int textHeight = font.getCount();
                            // The text is centered on the copy; for example, a 32-pixel icon with
                            // text 10 pixels wide puts the text at x = 16 - 5 = 11.
                            textureGfx.drawOutlinedText(badgeText2, tempImage.getWidth() / 2 - textWidth / 2, tempImage.getHeight() / 2 - textHeight / 2, 20, 0);
                            badgeResult = tempImage;
                        }
                        self2.badgeImage = badgeResult;
                    }
                }

                String durationText = self.infoPanel.getDurationText();
                String distanceText = self.infoPanel.getDistanceText();
                int halfWidth = width >> 1;
                int barHeight = self.getTopOffset();
                // Text starts 2 pixels right of the badge, which is itself 5 pixels from the left
                // edge; a 32-pixel badge gives x = 39.
                int textX = 5 + (self.badgeImage != null ? self.badgeImage.getWidth() : 0) + 2;

                if (self.cachedValueKey == null || !self.cachedValueKey.equals(distanceText)) {
                    self.valueWidth = bigFont.indexOf(distanceText);
                    self.cachedValueKey = distanceText;
                }

                int labelChanged = 0;
                // When the duration text changes, labelChanged forces the speed text below to be
                // reformatted even if the bearing is unchanged.
                if (self.cachedLabel == null || !self.cachedLabel.equals(durationText)) {
                    smallFont.indexOf(durationText);
                    self.cachedLabel = durationText;
                    labelChanged = 1;
                }

                UnitStrings formatter = UnitStrings.defaultInstance;

                if (self.cachedLeftText == null || self.cachedLane != self.routeProgress.duration) {
                    int duration = self.routeProgress.duration;
                    int padding = 0;
                    int durationValue = duration;
                    UnitStrings fmt = formatter;
                    StringBuffer buffer = new StringBuffer(10);
                    fmt.appendDurationWithSeconds(durationValue, buffer, false);
                    self.cachedLeftText = buffer.toString();
                    self.cachedLane = self.routeProgress.duration;
                }

                NavigationState info;
                // The speed text is formatted from the info panel's bearing value and refreshed
                // only when that value or the duration label changes.
                if (self.cachedRightText == null || self.cachedValue != (info = self.infoPanel).bearing || labelChanged != 0) {
                    NavigationState info2 = self.infoPanel;
                    float bearingValue = info2.bearing;
                    UnitStrings fmt = formatter;
                    StringBuffer buffer = new StringBuffer(10);
                    fmt.appendSpeedValue(bearingValue, buffer);
                    self.cachedRightText = buffer.toString();
                    NavigationState info3;
                    self.cachedValue = (info3 = self.infoPanel).bearing;
                }

                StringBuffer buffer;
                (buffer = new StringBuffer()).setLength(0);
                // The remaining distance is reformatted only when the route distance differs from
                // the cached one.
                if (self.cachedRightLabel == null || self.cachedIndex != self.routeProgress.distance) {
                    int distanceValue = self.routeProgress.distance;
                    StringBuffer buffer2 = buffer;
                    int distanceArg = distanceValue;
                    UnitStrings fmt = formatter;
                    formatter.appendDistance(distanceArg, buffer2, true);
                    self.cachedRightLabel = buffer.toString();
                    self.cachedIndex = self.routeProgress.distance;
                }

                String rightText;
                // In controller state 1 the side column's second line shows the remaining
                // distance; in any other state it shows the speed text.
                if (self.navigationController.getState() == 1) {
                    rightText = self.cachedRightLabel;
                } else {
                    rightText = self.cachedRightText;
                }

                // The side column is as wide as the wider of its two texts plus a margin of 30
                // pixels on screens at least 240 wide, or 25 pixels on narrower ones.
                int maxWidth = 0 + Math.max(self.labelFont.indexOf(self.cachedLeftText), self.labelFont.indexOf(rightText));
                if (self.canvas.getMode() >= 240) {
                    maxWidth += 30;
                } else {
                    maxWidth += 25;
                }

                int labelX;
                // The divider sits at least at half width and after the big value text. If the
                // side column fits in half the width, it is right-aligned instead; for example,
                // width 240 and maxWidth 70 give x = 170.
                if ((labelX = textX + (self.valueWidth + 2)) < halfWidth) {
                    labelX = halfWidth;
                }
                if (maxWidth < halfWidth) {
                    labelX = width - maxWidth;
                }
                String rightCopy = rightText;
                String durationCopy = durationText;
                String distanceCopy = distanceText;
                int labelXCopy = labelX;
                int barCopy = barHeight;
                DrawingSurface gfx2 = gfx;
                MapDisplay self3 = self;
                int widthCopy = self3.getWidth();
                gfx2.fillRect(0, 0, widthCopy, barCopy, -570425345);
                gfx2.setColor(11514031);
                gfx2.drawLine(0, barCopy, widthCopy, barCopy, 1);
                if (self3.showSideBar) {
                    gfx2.drawLine(labelXCopy, 0, labelXCopy, barCopy, 1);
                }

                // The shift applies after the subtraction, which centers two label lines in the
                // bar; for example, a 40-pixel bar with 12-pixel labels gives y = 8.
                int rightTextY = barCopy - (self3.labelFont.getCount() << 1) >> 1;
                int distanceY = barCopy - (bigFont.getCount() + self3.labelFont.getCount()) >> 1;
                int textX2 = textX;

                if (self3.badgeImage != null) {
                    int badgeY = barCopy - self3.badgeImage.getHeight() >> 1;
                    gfx2.drawBitmap(self3.badgeImage, 5, badgeY, 20);
                    textX2 = 5 + self3.badgeImage.getWidth() + 2;
                }

                // While the info panel is active, the bar and badge are still drawn, but the
                // distance and duration texts are blanked.
                if (self3.infoPanel.isActive()) {
                    distanceCopy = "";
                    durationCopy = "";
                }

                gfx2.setColor(0);
                gfx2.setTextEffect(bigFont);
                gfx2.drawText(distanceCopy, textX2, distanceY, 20);

                // The duration line starts 4 pixels above the bottom of the big text line.
                int durationY = distanceY + (bigFont.getCount() - 4);
                gfx2.setTextEffect(self3.labelFont);
                gfx2.drawText(durationCopy, textX2, durationY, 20);

                if (self3.showSideBar) {
                    int rightY = rightTextY;
                    gfx2.setTextEffect(self3.labelFont);
                    int rightX = labelXCopy + 4;
                    gfx2.drawText(self3.cachedLeftText, rightX, rightY, 20);
                    gfx2.drawText(rightCopy, rightX, rightY + self3.labelFont.getCount(), 20);
                }

                self.contentBottom = self.getTopOffset();

                boolean hasImages = self.infoPanel.hasImages();
                // The road band is drawn only when the route is not both present and being
                // navigated.
                int routeFlag = self.infoPanel.hasRoute() && self.navigationController.isNavigating() ? 1 : 0;

                boolean imagesFlag = hasImages;

                DrawingSurface gfx3 = gfx;
                MapDisplay self4 = self;
                int canvasWidth = self4.canvas.getMode();
                int canvasHeight = self4.canvas.getLevel();

                TextPainter font2 = tinyFont;
                if (self4.getHeight() > 320) {
                    font2 = mediumFont;
                }

                String roadText;
                if (routeFlag == 0 && self4.visible && (roadText = self4.infoPanel.getNextRoad()) != null && roadText.length() > 0) {
                    // The band is the font height plus 4 pixels of padding above and below, placed
                    // directly under the top bar, and contentBottom moves to its lower edge.
                    int bandHeight = 4 + font2.getCount() + 4;
                    int bandY = self4.getTopOffset();
                    gfx3.fillRect(0, bandY, canvasWidth, bandHeight, -570425345);
                    gfx3.setColor(0);
                    gfx3.drawLine(0, bandY, canvasWidth, bandY, 1);
                    gfx3.drawLine(0, bandY + bandHeight, canvasWidth, bandY + bandHeight, 1);
                    self4.contentBottom = bandY + bandHeight;
                    int textColor = 16777215;
                    gfx3.setColor(0);
                    gfx3.setTextEffect(font2);
                    if (font2.indexOf(roadText) > canvasWidth) {
                        roadText = truncateText(roadText, canvasWidth, font2);
                    }
                    gfx3.drawOutlinedText(roadText, canvasWidth >> 1, bandY + 4, 17, textColor);
                }

                String streetText;
                // The street band is drawn at the bottom of the screen only when there are no lane
                // images, which use that same strip. Its text is limited to the canvas width minus
                // 60 pixels.
                if (!imagesFlag && self4.visible && (streetText = self4.infoPanel.getNextStreet()) != null && streetText.length() > 0) {
                    int bandHeight2 = 4 + font2.getCount() + 4;
                    int bandY2 = canvasHeight - bandHeight2;
                    int maxStreetWidth = canvasWidth - 60;

                    gfx3.fillRect(0, bandY2, canvasWidth, bandHeight2, -570425345);
                    gfx3.setColor(0);
                    gfx3.drawLine(0, bandY2, canvasWidth, bandY2, 1);
                    gfx3.drawLine(0, bandY2 + bandHeight2 - 1, canvasWidth, bandY2 + bandHeight2 - 1, 1);

                    int textColor2 = 16777215;

                    gfx3.setColor(0);
                    gfx3.setTextEffect(font2);
                    if (font2.indexOf(streetText) > maxStreetWidth) {
                        streetText = truncateText(streetText, maxStreetWidth, font2);
                    }
                    gfx3.drawOutlinedText(streetText, canvasWidth >> 1, bandY2 + 4, 17, textColor2);
                }

                // Lanes are drawn only in controller state 0, while navigating, with lane images
                // available.
                if (self.navigationController.getState() == 0 && self.infoPanel.hasImages() && self.navigationController.isNavigating() && self.visible) {
                    self.drawLanes(self.infoPanel.getImageSlots(), target);
                }

                if (self.infoPanel.hasRoute() && self.navigationController.isLabelsVisible() && self.visible) {
                    LabeledValue primary = self.infoPanel.getPrimaryTurn();
                    LabeledValue secondary = self.infoPanel.getSecondaryTurn();

                    LabeledValue primaryCopy = primary;
                    MapDisplay self5 = self;
                    // Both turn labels are positioned from getTopOffset rather than contentBottom;
                    // the second one sits a font height plus 18 pixels lower.
                    int turnY = self.getTopOffset();
                    if (primaryCopy != null) {
                        self5.drawItem(primaryCopy, turnY, self5.valueFont, target);
                    }

                    if (self5.showExtra && secondary != null) {
                        self5.drawItem(secondary, turnY + (self5.valueFont.getCount() + 8 + 8 + 2), self5.valueFont, target);
                    }
                }
            }
            // The direction arrow is drawn only while the GPS fix is fresh. Its size is 40 pixels,
            // or 20 on screens up to 176 wide, or 15 up to 128 wide. It is centered just below
            // contentBottom, so a 240-wide screen gives x = 22 and y = contentBottom + 24.
            MapViewEngine mapState = self.renderer.getState();
            if (self.infoPanel.isGpsFresh()) {
                int iconSize = 40;
                if (self.canvas.getMode() <= 128) {
                    iconSize = 15;
                } else if (self.canvas.getMode() <= 176) {
                    iconSize = 20;
                }

                int iconX = 2 + (iconSize >> 1);
                int iconY = self.contentBottom + 4 + (iconSize >> 1);
                MapRenderer.drawDirectionArrow(gfx, iconSize, iconX, iconY, mapState.camera.getBearing());
            }
        }

        if (visible || needsRedraw) {
            paintMain(target);
        }

        if (this.menuTimer != null) {
            // Both scroll bar values are derived from the screen height; scrollBarY, height minus
            // 44, is also the y position of the scale bar drawn below.
            this.scrollBarX = getHeight() - this.menuTimer.getVolume() - 4 - 40;
            this.scrollBarY = getHeight() - 4 - 40;
        }

        paintHud(target);
        paintForeground(target);

        if (this.menuTimer != null) {
            LoadingIndicator menu = this.menuTimer;
            int scrollX = this.scrollBarX;
            int slot = 2;
            LoadingIndicator menu2 = menu;
            if (menu.sprite != null) {
                menu2.sprite.setPosition(2, scrollX);
            }

            this.menuTimer.getPosition();
            this.menuTimer.getDuration();
            this.menuTimer.getBufferedPosition();
            this.menuTimer.getVolume();
        }

        updateAnimation();

        // The scale bar is drawn only while the controller reports that it is not loaded.
        if (!this.controller.isLoaded()) {
            DrawingSurface gfx4 = target;
            MapDisplay self6 = this;
            MapViewEngine mapState2 = self6.renderer.getState();
            int width2 = self6.getWidth();
            int scrollY = self6.scrollBarY;
            mapState2.mapRenderer.drawScaleBar(gfx4, width2, scrollY, mapState2.camera.getSavedScale());
        }
    }

    protected final boolean isControllerReady() {
        AppState controller;
        return (controller = this.controller).mapView.isActive();
    }

    /**
     * Draws the row of lane recommendation images.
     */
    private void drawLanes(Picture[] lanes, DrawingSurface graphics) {
        // Every lane is assumed to be as wide as lanes[0], which must therefore be non-null. The
        // row is centered with a 1-pixel gap: for example, 4 lanes of 30 pixels on a 240-pixel
        // screen give startX = ((240 - 124 + 1) >> 1) + 1 = 59. Each non-null lane is preceded by
        // a divider 1 pixel to its left, and a closing divider follows only a non-null last lane.
        int length;

        if ((length = lanes.length) > 0) {
            int laneWidth = lanes[0].getWidth();
            int screenWidth;
            int startX = ((screenWidth = getWidth()) - length * (laneWidth + 1) + 1 >> 1) + 1;
            int y = getHeight() - dividerHeight;
            graphics.fillRect(0, y, screenWidth, dividerHeight, -570425345);
            for (int i = 0; i < length; i++) {
                if (lanes[i] != null) {
                    graphics.drawBitmap(dividerImage, startX + i * (laneWidth + 1) - 1, y + 4, 20);
                    graphics.drawBitmap(lanes[i], startX + i * (laneWidth + 1), y + 4, 20);
                }
            }
            if (lanes[length - 1] != null) {
                graphics.drawBitmap(dividerImage, startX + length * (laneWidth + 1) - 1, y + 4, 20);
            }
        }
    }

    /**
     * Draws a text label in a centered box. The padded width gets two extra "W" widths for texts
     * of three characters or fewer. If the box is wider than the layout, characters are dropped
     * until the text plus "..." fits in the width minus 8. The outline uses the RGB of third, the
     * fill uses the RGB of second adjusted by a constant, and the text uses first.
     */
    private void drawItem(LabeledValue item, int y, TextPainter font, DrawingSurface graphics) {
        ScreenMetrics metrics;
        int availWidth = (metrics = this.layout).width;
        graphics.setTextEffect(font);

        LabeledValue itemAlias = item;
        String text;
        if ((text = item.text) != null && text.length() > 0) {
            int textWidth = font.indexOf(text) + 2 + 2;
            if (text.length() <= 3) {
                textWidth += font.indexOf("W") << 1;
            }
            int rowHeight = font.getCount() + 4 + 4;
            LabeledValue itemAlias2 = item;
            int color = item.second;
            LabeledValue itemAlias3 = item;
            int bgColor = item.third & 0xffffff;
            int borderColor = color & 0xffffff;

            if (textWidth + 2 + 2 > availWidth) {
                while (font.indexOf(new StringBuffer().append(text).append("...").toString()) > availWidth - 8 && text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }
                text = new StringBuffer().append(text).append("...").toString();
                textWidth = font.indexOf(text) + 2 + 2;
            }

            int x = (availWidth - textWidth >> 1) - 2;
            int textY = y + 4;

            graphics.setColor(bgColor);
            graphics.drawRect(x, textY, textWidth + 2 + 2 - 1, rowHeight + 4 + 4 - 1);
            graphics.drawRect(x + 1, textY + 1, textWidth + 2 + 2 - 3, rowHeight + 4 + 4 - 3);
            graphics.fillRect(x + 2, textY + 4, textWidth, rowHeight, borderColor - 587202560);

            int labelY = y + 12;
            DrawingSurface gfx = graphics;
            LabeledValue itemAlias4 = item;
            gfx.setColor(item.first);

            ScreenMetrics metrics2;
            graphics.drawText(text, (metrics2 = this.layout).halfWidth, labelY, 17);
        }
    }

    /**
     * Returns the text unchanged if it fits. Otherwise the number of characters to keep is
     * estimated from the average character width; for example, 20 characters 200 pixels wide, a
     * limit of 100 and a 12-pixel "..." keep (100 - 12) / 10 = 8 characters before the "...".
     */
    private static String truncateText(String text, int maxWidth, TextPainter font) {
        int width;
        if ((width = font.indexOf(text)) <= maxWidth) {
            return text;
        }
        int keep = (int) ((maxWidth - font.indexOf("...")) / ((double) width / text.length()));
        StringBuffer buffer;
        (buffer = new StringBuffer(text.substring(0, keep))).append("...");
        return buffer.toString();
    }

    /**
     * paintAll calls the three hooks in the order paintMain, paintHud, paintForeground, after the
     * HUD overlays, so later hooks draw over earlier ones.
     */
    protected abstract void paintMain(DrawingSurface target);

    public final void setRenderer(MapView renderer) {
        this.renderer = renderer;
    }

    protected abstract void paintHud(DrawingSurface target);

    protected abstract void paintForeground(DrawingSurface target);

    /**
     * Advances the playback animation every 150 ms and redraws its area when a frame was advanced.
     */
    public final void updateAnimation() {
        // A frame advances only when the indicator's paused flag is set, it is playing or
        // retryCount is nonzero, and more than 150 ms have passed. retryCount wraps back to zero
        // at twice the frame count, for example at 12 for 6 frames. After an advance, drawing is
        // clipped to the indicator's rectangle, the map view is updated, the sprite is painted,
        // and the full-screen clip is restored.
        if (this.menuTimer != null && this.menuTimer.isActive2()) {
            LoadingIndicator menu;
            int advanced;
            if ((menu = this.menuTimer).paused && (menu.playing || menu.retryCount != 0) && System.currentTimeMillis() - menu.startTime > 150L) {
                menu.sprite.advanceFrame();
                menu.retryCount++;
                if (menu.retryCount == menu.sprite.getFrameCount() << 1) {
                    menu.retryCount = 0;
                }
                menu.startTime = System.currentTimeMillis();
                advanced = 1;
            } else {
                advanced = 0;
            }
            if (advanced != 0) {
                this.graphics.setClip(this.menuTimer.getPosition(), this.menuTimer.getDuration(), this.menuTimer.getBufferedPosition(), this.menuTimer.getVolume());
                AppState controller;
                controller = this.controller;
                ((MapView) controller.mapView).update();
                LoadingIndicator menu2 = this.menuTimer;
                DrawingSurface gfx = this.graphics;
                LoadingIndicator menu3 = menu2;
                if (menu2.sprite != null) {
                    menu3.sprite.paint(gfx);
                }
                this.graphics.setClip(0, 0, getWidth(), getHeight());
            }
        }
    }

    /**
     * Resets the screen visible states.
     */
    public final void resetState(boolean force) {
        // Disables the canvas and marks the screen visible and due for a full redraw.
        canvas.setEnabled(false);
        markDirty();
    }

    public final void markDirty() {
        visible = true;
        needsRedraw = true;
    }

    public final void onKeyPressed(int key) {
        // Key 256 is ignored while the controller's map view is active; in navigation mode 3 it
        // enables the map view instead of being forwarded. Every other key goes to the map view's
        // start.
        if (key == 256) {
            if (isControllerReady()) {
                return;
            }
            if (navigationController.getMode() == 3) {
                AppState appState;
                appState = this.controller;
                appState.mapView.setEnabled(true);
                return;
            }
        }
        AppState state = this.controller;
        int key2 = key;
        AppState state2 = state;
        state.mapView.start(key2);
    }

    public final void onKeyReleased(int key) {
        // Every key release resets the map view, whatever the key code.
        AppState state = this.controller;
        int key2 = key;
        AppState state2 = state;
        state.mapView.reset();
    }

    public final void onKeyRepeated(int key) {
        controller.onKeyRepeated(key);
    }

    public boolean onPointerPressed(int x, int y) {
        return controller.onPointerPressed(x, y);
    }

    public boolean onPointerDragged(int x, int y) {
        // Drags are sent to the map view's handleKeyRelease, while presses and releases go
        // straight to the controller.
        AppState state = this.controller;
        int y2 = y;
        int x2 = x;
        AppState state2 = state;
        return state.mapView.handleKeyRelease(x2, y2);
    }

    public boolean onPointerReleased(int x, int y) {
        return controller.onPointerReleased(x, y);
    }

    public final int getTopOffset() {
        // Returns 0 while hidden. Otherwise it takes the taller of two small-font lines and the
        // badge, plus 8 pixels; for example, a 12-pixel font and a 32-pixel badge give 40.
        if (!visible) return 0;
        int height = MapDisplay.smallFont.getCount() << 1;
        if (badgeImage != null && badgeImage.getHeight() > height) {
            height = badgeImage.getHeight();
        }
        int total;
        return total = height + 4 + 4;
    }

    public final ScreenMetrics getContentLayout() {
        return layout;
    }
}
