/*
 * Map screen that adds on-screen zoom-out and zoom-in buttons on touch devices and routes pointer
 * events between those buttons, the inherited drag handling and the controller. paintHud places
 * the buttons above the bottom margin and records their row in buttonY, which the hit tests read,
 * so presses are matched against the row set by the latest paint. A button press becomes key code
 * 4 or 2 on press and is repeated on release, with flags remembering which button was held. Other
 * pointer events go to the controller depending on its readiness, the render mode and the game
 * state.
 */
package unnamed;

public final class TouchMapDisplay extends MapDisplay {

    private Picture[] zoomButtons;
    private Picture circleIcon;
    private boolean flag = false;
    private int buttonY;
    private long lastTime = 0L;
    private static TextPainter zoomOutFont = GraphicsFactory.getInstance().createSurface(1, 0);
    private static TextPainter zoomInFont = GraphicsFactory.getInstance().createSurface(2, 0);
    private boolean zoomInPressed = false;
    private boolean zoomOutPressed = false;

    public TouchMapDisplay(NavigationState panel, LaneImageFactory state, LoadingIndicator timer) {
        this.infoPanel = panel;
        this.laneImageFactory = state;
        this.menuTimer = timer;
    }

    public final void start(AppState ctrl) {
        super.start(ctrl);
        // Buttons are built only on touch-enabled canvases; otherwise zoomButtons stays null and
        // hasZoomButtons reports no buttons.
        if (this.canvas.isActive()) {
            this.zoomButtons = new Picture[2];
            GraphicsFactory g = GraphicsFactory.getInstance();
            this.zoomButtons[0] = g.createText("zoom_out.png");
            this.zoomButtons[1] = g.createText("zoom_in.png");
            this.circleIcon = g.createText("circle_blue.png");
        }
    }

    public final void onScroll(int width, int height) {
        super.onScroll(width, height);
        this.controller.mapView.setBounds(0, 0, width, height);
        this.controller.mapView.reset();
        this.controller.setTopOffset(this.getTopOffset());
        // Default scroll bar row, 44 pixels above the bottom; paintHud moves it above the buttons
        // while they are shown.
        this.scrollBarY = this.getHeight() - 4 - 40;
    }

    public final void enableZoom() {
        // Entering zoom pauses the menu timer and leaving it resumes the timer.
        this.menuTimer.setPaused(true);
        this.controller.setZoomEnabled(true);
    }


    public final void disableZoom() {
        this.menuTimer.setPaused(false);
        this.controller.setZoomEnabled(false);
    }

    protected final void paintHud(DrawingSurface c) {
        if (this.hasZoomButtons()) {
            // The button row sits 52 pixels plus the button height above the bottom: on a
            // 320-pixel screen with 32-pixel buttons, buttonY is 236 and the scroll bar row is
            // 232.
            this.buttonY = this.getHeight() - this.zoomButtons[0].getHeight() - 40;
            this.buttonY -= 12;
            if (this.menuTimer != null) {
                this.scrollBarX = this.buttonY - 4 - this.menuTimer.getVolume();
            }

            this.scrollBarY = this.buttonY - 4;
            // The zoom-out button is drawn from x 2 and the zoom-in button against the right edge
            // minus 2, matching the ranges used by isZoomOutHit and isZoomInHit.
            c.drawBitmap(this.zoomButtons[0], 2, this.buttonY, 20);
            c.drawBitmap(this.zoomButtons[1], this.getWidth() - 2, this.buttonY, 24);
        }
    }

    protected final void paintForeground(DrawingSurface c) {
    }

    /**
     * Zoom-out is tested before zoom-in, and a hit on either consumes the press. Otherwise a ready
     * controller gets the press and it is consumed in render mode 2, or in mode 1 during game
     * state 1; a controller that is not ready always gets the press, but false is returned.
     */
    public final boolean onPointerPressed(int x, int y) {
        if (this.hasZoomButtons()) {
            if (this.isZoomOutHit(x, y)) {
                if (!this.controller.isBusy()) {
                    this.onKeyPressed(4);
                    this.zoomOutPressed = true;
                } else {
                    this.controller.pressZoomOut();
                }

                return true;
            }

            if (this.isZoomInHit(x, y)) {
                if (!this.controller.isBusy()) {
                    this.onKeyPressed(2);
                    this.zoomInPressed = true;
                } else {
                    this.controller.pressZoomIn();
                }

                return true;
            }
        }

        if (this.isControllerReady()) {
            if (this.controller.mapView.getMode() == 2) {
                this.controller.onPointerPressed(x, y);
                return true;
            }

            if (this.navigationController.getState() == 1) {
                if (this.controller.mapView.getMode() == 1) {
                    this.controller.onPointerPressed(x, y);
                    return true;
                }
            }
        } else {
            this.controller.onPointerPressed(x, y);
        }

        return false;
    }

    public final boolean onPointerDragged(int x, int y) {
        boolean onZoomButton = false;
        boolean blocked = false;
        if (this.hasZoomButtons()) {
            if (this.isZoomInHit(x, y) || this.isZoomOutHit(x, y)) {
                onZoomButton = true;
            }
        }

        // Drags are refused during game phases 0 and 1 and over either button, and passed to the
        // base handler only otherwise.
        if (this.navigationController.getState() == 1 || this.navigationController.getState() == 0) {
            blocked = true;
        }

        return !onZoomButton && !blocked ? super.onPointerDragged(x, y) : false;
    }

    public final boolean onPointerReleased(int x, int y) {
        if (this.hasZoomButtons()) {
            // The held flag lets a release that slid off the button still finish the zoom. Zoom-in
            // is checked first, so if both flags are set only zoom-in is finished on this release.
            if (this.isZoomInHit(x, y) || this.zoomInPressed) {
                this.onKeyRepeated(2);
                this.zoomInPressed = false;
                return true;
            }

            if (this.isZoomOutHit(x, y) || this.zoomOutPressed) {
                this.onKeyRepeated(4);
                this.zoomOutPressed = false;
                return true;
            }
        }

        boolean isZoomPressed = this.controller.isZoomPressed();
        // When the controller is not ready, an active zoom press turns panning off before the
        // release is forwarded, and false is returned.
        if (!this.isControllerReady()) {
            if (isZoomPressed) {
                this.controller.setPanEnabled(false);
            }

            this.controller.onPointerReleased(x, y);
        } else {
            if (this.controller.mapView.getMode() == 2) {
                this.controller.onPointerReleased(x, y);
                return true;
            }

            if (this.navigationController.getState() == 1 && this.controller.mapView.getMode() == 1) {
                this.controller.onPointerReleased(x, y);
                return true;
            }
        }

        return false;
    }

    private boolean isZoomInHit(int x, int y) {
        int width = this.zoomButtons[1].getWidth();
        int height = this.zoomButtons[1].getHeight();
        // The range is inclusive on every side, so a point exactly on the button's edge counts as
        // a hit.
        return x >= this.getWidth() - width - 2 && x <= this.getWidth() - 2 && y >= this.buttonY && y <= this.buttonY + height;
    }

    private boolean isZoomOutHit(int x, int y) {
        int width = this.zoomButtons[0].getWidth();
        int height = this.zoomButtons[0].getHeight();
        return x >= 2 && x <= width + 2 && y >= this.buttonY && y <= this.buttonY + height;
    }

    private boolean hasZoomButtons() {
        // Also requires the controller not to be busy, so while it is busy the buttons are neither
        // drawn nor hit-tested.
        return this.zoomButtons != null && this.zoomButtons.length == 2 && this.zoomButtons[0] != null && this.zoomButtons[1] != null && !this.controller.isBusy();
    }

    public final void paintMain(DrawingSurface c) {
        int mode = 0;
        // Map mode is 1 during game state 1 and 0 otherwise, and is reapplied on every paint.
        if (this.navigationController.getState() == 1) {
            mode = 1;
        }

        this.renderer.getState().mapMode = mode;

        if (this.needsRedraw) {
            if (infoPanel.mode != 6) {
                // The marker goes at the right edge minus its width and 2, at contentBottom + 4
                // when the controller is ready and at y 25 otherwise.
                int x = this.getWidth() - this.emptyImage.getWidth() - 2;
                int y;
                if (this.isControllerReady()) {
                    y = this.contentBottom + 4;
                } else {
                    y = 25;
                }

                if (infoPanel.mode == 6) {
                    this.emptyImage = LaneImageFactory.PLACEHOLDER_OK_ICON;
                } else {
                    this.emptyImage = LaneImageFactory.PLACEHOLDER_BAD_ICON;
                }

                if (this.emptyImage != null) {
                    c.drawBitmap(this.emptyImage, x, y, 20);
                }
            }
        }
    }
}
