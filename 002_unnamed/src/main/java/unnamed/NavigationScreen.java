package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Guidance view (pane 400): the route map drawn by the route controller's map view, with the
 * street header, the box holding the next manoeuvre and its distance, and the hint line. The
 * other guidance pane, RouteScreen (401), shows the turn panel instead of the map; menu entries
 * 522/523 switch between the two.
 */
public final class NavigationScreen extends GuidanceScreen {

    public NavigationScreen(int n, BaseItem prev) {
        super(n, prev);
        this.overlayIcon = null;
    }

    public final void init() {
        this.rowIndex = 2;
        this.labelFont = ServerConfig.smallBoldFont;
        super.init();
        this.bottomY = this.height - 9 - 1;
        // Header height: the street rows plus 4 pixels, as filled in paint3.
        int y = this.rowIndex * this.font.spacing + 4;

        this.directionImage = ImageCache.loadImageCached("/i/general/traffic.png", true);

        // The map fills the space between the header and the hint line.
        int bottom = this.bottomY - 4 - this.valueFont.spacing;
        this.bounds = new Bounds(0, y, this.width - 1, bottom, 2);
        this.bounds.addFlag(1, true);

        this.offsetY = this.width - 6;
        this.xPos = this.offsetY / 2 + 3;
        this.yPos = this.bounds.bottom + (this.bottomY - this.bounds.bottom) / 2 - this.valueFont.spacing / 2;

        this.signalPanel = new SignalPanel(this.gameState, this, this.width);
        this.left = 3;
        this.right = this.width - this.left - 3;
        this.infoWidth = this.right;
        this.screenWidth = this.width;
        this.margin = 0;

        this.iconX = this.bounds.right - 3;
        this.iconY = this.bounds.bottom - 3;

        // The route thread sizes the map view from these when it first hands it out.
        this.context.retryCount = this.bounds.width;
        this.context.requestCount = this.bounds.height;

        this.primaryText = new char[0];
        this.secondaryText = new char[0];

        // Must run after all geometry fields above are set.
        super.initLayout();
        this.initMenuItems();
        // The command that switches to this view (523) is not offered on it.
        this.removeCommand(this.items2[10]);
    }

    protected final void updateContent() {
        // Locked so the dirty bits and values read from navData stay consistent during the update.
        synchronized (this.navData) {
            byte state = this.context.getState();
            int mask;
            if (this.mode != state) {
                mask = 65535;
                this.mode = state;
            } else {
                mask = this.navData.dirtyBits;
            }
            super.updateNavigation(mask);
            if (this.signalPanel != null) {
                this.signalPanel.refreshLabels(mask);
            }
        }
    }

    /**
     * Bit 32 signals a distance change: the box shows the distance to the next manoeuvre as a
     * number over its unit.
     */
    protected final void onUpdateFlags(int mask) {
        if ((mask & 32) != 0) {
            int distance = this.navData.getColumn();
            if (distance < 0) {
                this.primaryText = new char[0];
                this.secondaryText = new char[0];
            } else {
                this.primaryText = UiUtils.formatNumber(AppSettings.isFastestMode(), distance, (byte) 0, ' ', false);
                this.secondaryText = UiUtils.formatUnit(AppSettings.isFastestMode(), distance, (byte) 1);
            }
        }
    }

    protected final void paint3(Graphics g) {
        if (this.signalPanel != null && this.signalPanel.state == 1 && this.mode != 2) {
            this.signalPanel.paint(g);
            return;
        }

        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.width, this.height);

        switch (this.mode) {
            case 0:
            case 4:
                ScreenListener map = this.context.routeResult;
                if (map != null) {
                    g.clipRect(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
                    map.paint(g, this.bounds.left, this.bounds.top);
                    // Back to the clip of this paint, as GraphicScreen recorded it.
                    g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                }
                if (this.navData.getPrimary() != -1) {
                    this.paintBox(g);
                }
                // -16777216 (opaque black) selects the settings border colour instead.
                if (this.headerColor != -16777216) {
                    g.setColor(this.headerColor);
                } else {
                    g.setColor(Settings.colorBorder);
                }
                g.fillRect(0, 0, this.width, this.rowIndex * this.font.spacing + 4);
                this.paintInfoList(g, this.foregroundColor);
                this.paintVisibleItems(g);
                if (Settings.avoidTolls) {
                    g.drawImage(this.directionImage, this.iconX, this.iconY, Graphics.BOTTOM | Graphics.RIGHT);
                }
                this.paintMapIcon(g);
                this.paintPanel(g);
                break;

            case 1:
                this.paintMap(g, false);
                break;

            case 2:
                this.paintMap(g, true);
                break;

            case 3:
                this.paintFrame(g);
                break;

            default:
                break;
        }

        if (this.signalPanel != null && this.mode != 2) {
            this.signalPanel.paint(g);
        }

        if (this.navData.enabled) {
            g.drawImage(ImageCache.loadImageCached("/i/general/data_unavailable.png", true), this.bounds.left + 5, this.bounds.top + 5, Graphics.TOP | Graphics.LEFT);
        }
    }
}
