/*
 * Guidance screen that draws a turn panel, a map or a frame, depending on the mode read from the
 * context's getState. init lays out the header row, a turn arrow at the right edge, and a Bounds
 * panel between the icon row and the bottom value line, then creates the GridPainter, SignalPanel
 * and a blink node. updateContent, holding the navData lock, takes the new mode and forces a full
 * dirty mask on a mode change. onUpdateFlags rebuilds distanceLabel from navData's column value
 * and arms blinking when that value drops below 10. paint3 then draws by mode and overlays the
 * arrow, label, signal panel and status icons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RouteScreen extends GuidanceScreen {

    private ListNode blinker;
    private char[] nextLabel;

    private int centerX;
    private int iconY2;
    private int labelAnchor;

    private int arrowX;
    private int arrowY;
    private int arrowAnchor;

    private GridPainter laneView = null;

    /** Distance to the next turn shown under the turn icon, or the "next" label. */
    private char[] distanceLabel;

    public RouteScreen(int n, BaseItem prev) {
        super(n, prev);
        this.overlayIcon = null;
    }

    public final void onShow() {
        super.onShow();
        // The loaded flag starts the signal panel on the first show after the flag is set, and the
        // flag is then cleared.
        if (this.context.loaded) {
            if (this.signalPanel != null) {
                this.signalPanel.start();
            }
            this.context.loaded = false;
        }
    }

    public final void init() {
        String localePref;
        this.rowIndex = 1;
        this.labelFont = ServerConfig.smallBoldFont;

        boolean isRTLLocale;
        // With routeLines the device locale decides, otherwise the configured language code. For
        // "he" and "ar" the decoded string is reversed in place by reverseBidiRun, and other
        // locales use getStringById.
        if (Settings.routeLines) {
            localePref = BaseMidlet.currentLocale;
        } else {
            localePref = Settings.languageCode;
        }
        isRTLLocale = localePref.equals("he") || localePref.equals("ar");

        if (isRTLLocale) {
            this.nextLabel = StringTable.decodeString(314);
            TextUtil.reverseBidiRun(this.nextLabel, 0, this.nextLabel.length);
        } else {
            this.nextLabel = UiUtils.getStringById(314);
        }

        super.init();
        this.bottomY = this.height - 9 - 1;
        // y is the bottom of the header rows: rowIndex rows of font spacing plus 4, so one row of
        // spacing 16 gives 20. The map area starts 3 below it.
        int y = this.rowIndex * this.font.spacing + 4;

        this.directionImage = ImageCache.loadImageCached("/i/general/traffic.png", true);

        this.mapX2 = 3;
        this.mapY2 = y + 3;
        this.mapAnchor = 20;

        // Only this image's height is used, to size the icon row.
        Image turnIcon = ImageCache.loadImageCached("/i/simple_nav/next_straight.png", true);
        int iconHeight = turnIcon.getHeight();

        // Layout turn arrow
        this.arrowX = this.width - 3;
        this.arrowY = this.mapY2;
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the arrow hangs from the right edge.
        this.arrowAnchor = 24;

        // Layout text labels
        this.centerX = this.width / 2;
        // iconY2 centres a label line on the icon row. With an icon 40 high and spacing 12 it is
        // mapY2 + 14, and anchor 17 is TOP | HCENTER.
        this.iconY2 = this.mapY2 + (iconHeight - this.labelFont.spacing) / 2;
        this.labelAnchor = 17;

        // Area between the turn icon row and the bottom value line
        int top = this.mapY2 + iconHeight + 3;
        // The panel stops 4 above the value line, which ends at bottomY.
        int bottom = this.bottomY - 4 - this.valueFont.spacing;

        this.bounds = new Bounds(0, top, this.width - 1, bottom, 2);
        this.bounds.addFlag(1, true);

        this.offsetY = this.width - 6;
        this.xPos = this.offsetY / 2 + 3;
        // yPos centres one value line in the strip between the panel bottom and bottomY.
        this.yPos = this.bounds.bottom + (this.bottomY - this.bounds.bottom) / 2 - this.valueFont.spacing / 2;

        this.laneView = new GridPainter(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height, this.navData);

        this.signalPanel = new SignalPanel(this.gameState, this, this.width);
        this.blinker = new ListNode(1);

        // -2 means no blink is armed, and onUpdateFlags moves it to 2.
        this.blinkPhase = -2;
        this.left = 3;
        this.right = this.width - this.left - 3;
        this.infoWidth = this.right;
        this.screenWidth = this.width;
        this.margin = 0;

        this.iconX = this.bounds.right - 3;
        this.iconY = this.bounds.bottom - 3;
        this.context.updateTimer(120, y - 2);

        super.initLayout();
        // Its commands, as onPause builds them again: onShow reads them when it is first shown.
        this.buildCommands();
    }

    public final void onPause() {
        super.onPause();
        // Commands are removed before buildCommands adds them again, so each pause leaves only one
        // set.
        this.removeAllCommands();
        this.buildCommands();
    }

    /** The menu's commands, with items 9 (the switch to this view) and 8 taken off again. */
    private void buildCommands() {
        this.initMenuItems();
        this.removeCommand(this.items2[9]);
        this.removeCommand(this.items2[8]);
    }

    protected final void updateContent() {
        // Locking navData keeps mode and dirtyBits consistent with other code that synchronizes on
        // the same object.
        synchronized (this.navData) {
            byte resolvedPrimary = this.context.getState();
            int updatedDirtyMask;

            if (this.mode != resolvedPrimary) {
                // A mode change marks all 16 low bits dirty so every part refreshes. Otherwise
                // only navData's own dirty bits are passed on.
                updatedDirtyMask = 65535;
                this.mode = resolvedPrimary;
            } else {
                updatedDirtyMask = this.navData.dirtyBits;
            }

            super.updateNavigation(updatedDirtyMask);
            if (this.signalPanel != null) {
                this.signalPanel.refreshLabels(updatedDirtyMask);
            }
        }
    }

    protected final void paint3(Graphics g) {
        // With the signal panel in state 1 and mode not 2, the panel covers the screen and nothing
        // else is drawn.
        boolean shouldRenderSoundPanel = this.signalPanel != null && this.signalPanel.state == 1 && this.mode != 2;

        if (shouldRenderSoundPanel) {
            this.signalPanel.paint(g);
            return;
        }

        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.width, this.height);

        // Branch over rendering modes
        switch (this.mode) {
            case 0:
                // Paint active navigation turn-by-turn panels
                if (this.blinkPhase < 0) {
                    g.setColor(0x445054);
                } else {
                    if ((this.blinkPhase & 1) == 1) {
                        g.setColor(0x445054);
                    } else {
                        g.setColor(0xF6F7F8);
                    }

                    // Restart the blink timer
                    EventPump.cancel(this.blinker);
                    EventPump.scheduleExisting(this.blinker, this, 500);
                }

                g.fillRect(0, this.bounds.top, this.width, this.bounds.height);

                int activeDirCode = this.navData.getPrimary();
                // -1 from getPrimary means no turn, so only the panel fill is shown.
                if (activeDirCode != -1) {
                    this.laneView.drawBackground(g);
                    Image activeTurnIcon = this.controller.getImage(activeDirCode);
                    g.drawImage(activeTurnIcon, (this.bounds.left + this.bounds.right) >> 1, (this.bounds.top + this.bounds.bottom) >> 1, Graphics.HCENTER | Graphics.VCENTER);

                    int distanceValue = this.navData.secondary;
                    // The number is drawn only when positive, anchored by its bottom at the panel
                    // centre so it sits just above the icon's midline.
                    if (distanceValue > 0) {
                        g.setColor(0x445054);
                        char[] distStr = Integer.toString(distanceValue).toCharArray();
                        ServerConfig.smallBoldFont.drawChars(distStr, g, (this.bounds.right + this.bounds.left) / 2, (this.bounds.bottom + this.bounds.top) / 2, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                // When headerColor holds -16777216, Settings.colorBorder colours the header band.
                if (this.headerColor != -16777216) {
                    g.setColor(this.headerColor);
                } else {
                    g.setColor(Settings.colorBorder);
                }

                g.fillRect(0, 0, this.width, this.rowIndex * this.font.spacing + 4);
                this.paintInfoList(g, this.foregroundColor);
                this.paintVisibleItems(g);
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

            case 4:
                // Paint the turn panel with the default icon
                g.setColor(0x445054);
                // Mode 4 draws the same panel with image 0, without blinking or a distance number.
                g.fillRect(0, this.bounds.top, this.width, this.bounds.height);
                this.laneView.drawBackground(g);

                Image simulationIcon = this.controller.getImage(0);
                g.drawImage(simulationIcon, (this.bounds.left + this.bounds.right) >> 1, (this.bounds.top + this.bounds.bottom) >> 1, Graphics.HCENTER | Graphics.VCENTER);

                if (this.headerColor != -16777216) {
                    g.setColor(this.headerColor);
                } else {
                    g.setColor(Settings.colorBorder);
                }

                g.fillRect(0, 0, this.width, this.rowIndex * this.font.spacing + 4);
                this.paintInfoList(g, this.foregroundColor);
                this.paintVisibleItems(g);
                break;

            default:
                break;
        }

        if (this.mode == 4 || this.mode == 0) {
            // Paint the next turn arrow and the distance label
            if (this.navData.getPrimary() != 23) {
                Image iconOverlay = null;
                int activeIconId = this.navData.getIndex();

                // In mode 4 the arrow id comes from getPrimary instead of getIndex, and a value of
                // 0 suppresses the arrow.
                if (this.mode == 4 && (activeIconId = this.navData.getPrimary()) == 0) {
                    activeIconId = -1;
                }

                if (activeIconId != -1) {
                    iconOverlay = this.controller.getImageById(activeIconId);
                }

                if (iconOverlay != null) {
                    g.drawImage(iconOverlay, this.arrowX, this.arrowY, this.arrowAnchor);
                }
            }

            g.setColor(this.borderColor);
            if (this.distanceLabel != null) {
                this.labelFont.drawCharsClipped(this.distanceLabel, g, 0, this.distanceLabel.length, this.centerX - 3, this.iconY2 + 3, this.labelAnchor);
            }

            if (Settings.avoidTolls) {
                // With avoidTolls set, directionImage is drawn at the panel's lower right.
                g.drawImage(this.directionImage, this.iconX, this.iconY, Graphics.BOTTOM | Graphics.RIGHT);
            }

            this.paintMapIcon(g);
            this.paintPanel(g);
        }

        // Mode 2 skips the signal panel here as well as above.
        if (this.signalPanel != null && this.mode != 2) {
            this.signalPanel.paint(g);
        }

        if (this.navData.visible) {
            g.drawImage(this.gpsOffIcon, this.bounds.left + 3, this.bounds.bottom - 3, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (this.navData.enabled) {
            Image alertWarning = ImageCache.loadImageCached("/i/general/data_unavailable.png", true);
            g.drawImage(alertWarning, this.bounds.left + 5, this.bounds.top + 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void onPrev(int itemIndex) {
        if (itemIndex == 2) {
            // Item 2 updates the signal panel when moving back. Moving forward stops it only when
            // its state is 2, then repaints.
            this.signalPanel.update();
        }
    }

    protected final void onNext(int itemIndex) {
        if (itemIndex == 2 && this.signalPanel.state == 2) {
            this.signalPanel.stop();
            this.repaint();
        }
    }

    protected final void onUpdateFlags(int updatedMask) {
        if ((updatedMask & 32) != 0) {
            int distMetric;
            // Below 10 the next label from init replaces a number, unless primary is 23, which
            // clears the label.
            if ((distMetric = this.navData.getColumn()) < 10) {
                if (this.navData.getPrimary() != 23) {
                    this.distanceLabel = this.nextLabel;
                } else {
                    this.distanceLabel = null;
                }
            } else {
                boolean isRTLLang;
                String localePref;
                if (Settings.routeLines) {
                    localePref = BaseMidlet.currentLocale;
                } else {
                    localePref = Settings.languageCode;
                }
                // Uses the same locale rule as init. For right-to-left locales the formatted
                // number is reversed in place, and for other locales it goes through processChars.
                isRTLLang = localePref.equals("he") || localePref.equals("ar");

                if (isRTLLang) {
                    this.distanceLabel = UiUtils.formatNumber(AppSettings.isFastestMode(), distMetric, (byte) 1, ' ', false);
                    TextUtil.reverseBidiRun(this.distanceLabel, 0, this.distanceLabel.length);
                } else {
                    this.distanceLabel = UiUtils.processChars(UiUtils.formatNumber(AppSettings.isFastestMode(), distMetric, (byte) 1, ' ', false));
                }
            }

            // Dropping below 10 arms blinking once, moving -2 to 2 and repainting. At 10 or more a
            // phase of -1 is reset to -2, and other phases are left as they are.
            if (distMetric < 10) {
                if (this.blinkPhase == -2) {
                    this.blinkPhase = 2;
                    this.repaint();
                    return;
                }
            } else if (this.blinkPhase == -1) {
                this.blinkPhase = -2;
            }
        }
    }
}
