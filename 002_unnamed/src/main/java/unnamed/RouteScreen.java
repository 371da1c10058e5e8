package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RouteScreen extends MapScreen2 {

    private ListNode blinker;
    private char[] nextLabel;

    private int centerX;
    private int iconY2;
    private int labelAnchor;

    private int arrowX;
    private int arrowY;
    private int arrowAnchor;

    private GridPainter laneView = null;

    public RouteScreen(int n, BaseItem prev) {
        super(n, prev);
        this.titleImage = null;
    }

    public final void refreshMenu() {
        super.refreshMenu();
        if (this.context.loaded) {
            if (this.soundHandler != null) {
                this.soundHandler.start();
            }
            this.context.loaded = false;
        }
    }

    public final void onInit() {
        String localePref;
        this.rowIndex = 1;
        this.labelFont = ServerConfig.smallBoldFont;

        // Hebrew and Arabic labels are reversed in place for right-to-left display.
        boolean isRTLLocale;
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

        super.onInit();
        // Bottom value line sits 10 pixels above the screen bottom.
        this.bottomY = this.height - 9 - 1;
        // Header height: one font row plus 4 pixels, matching the header fill in paint3.
        int y = this.rowIndex * this.font.height + 4;

        this.dirtyImage = ImageLoader.loadImage("/i/general/traffic.png");

        this.trafficX = 3;
        this.trafficY = y + 3;
        this.trafficAnchor = 20;

        Image turnIcon = ImageLoader.loadImage("/i/simple_nav/next_straight.png");
        int iconHeight = turnIcon.getHeight();

        // Layout turn arrow
        this.arrowX = this.width - 3;
        this.arrowY = this.trafficY;
        this.arrowAnchor = 24;

        // Layout text labels
        this.centerX = this.width / 2;
        // Vertically centres the label on the turn icon's height.
        this.iconY2 = this.trafficY + (iconHeight - this.labelFont.height) / 2;
        this.labelAnchor = 17;

        // Area between the turn icon row and the bottom value line
        int top = this.trafficY + iconHeight + 3;
        int bottom = this.bottomY - 4 - this.valueFont.height;

        // Turn panel spans between the icon row and the value line.
        this.layout = new Bounds(0, top, this.width - 1, bottom, 2);
        this.layout.addFlag(1, true);

        this.valueWidth = this.width - 6;
        this.valueX = this.valueWidth / 2 + 3;
        // Centres the value text between the panel bottom and bottomY.
        this.valueY = this.layout.bottom + (this.bottomY - this.layout.bottom) / 2 - this.valueFont.height / 2;

        this.laneView = new GridPainter(this.layout.left, this.layout.top, this.layout.width, this.layout.height, this.navData);

        this.soundHandler = new SignalPanel(this.gameState, this, this.width);
        this.blinker = new ListNode(1);

        // -2 means no blink pending; onUpdateFlags switches it to 2 when the next turn gets close.
        this.blinkPhase = -2;
        this.marginLeft = 3;
        this.textRight = this.width - this.marginLeft - 3;
        this.textRightLimit = this.textRight;
        this.areaWidth = this.width;
        this.areaOffset = 0;

        this.directionX = this.layout.right - 3;
        this.directionY = this.layout.bottom - 3;
        this.context.setArea(120, y - 2);

        // Must run after all geometry fields above are set.
        super.initLayout();
    }

    public final void onPause() {
        super.onPause();
        this.resetState();
        this.initMenuItems();
        // Presses menu items 9 then 8 after reset, so menuItems must hold at least 10 entries.
        this.pressKey(this.menuItems[9]);
        this.pressKey(this.menuItems[8]);
    }

    protected final void updateContent() {
        // Locked so the dirty bits and values read from navData stay consistent during the update.
        synchronized (this.navData) {
            byte resolvedPrimary = this.context.getPrimary();
            int updatedDirtyMask;

            if (this.mode != resolvedPrimary) {
                // A mode change marks every bit dirty so all fields are rebuilt.
                updatedDirtyMask = 65535;
                this.mode = resolvedPrimary;
            } else {
                updatedDirtyMask = this.navData.dirtyBits;
            }

            super.updateNavigation(updatedDirtyMask);
            if (this.soundHandler != null) {
                this.soundHandler.refreshLabels(updatedDirtyMask);
            }
        }
    }

    protected final void paint3(Graphics g) {
        // An active sound panel replaces the whole screen except in mode 2.
        boolean shouldRenderSoundPanel = this.soundHandler != null && this.soundHandler.state == 1 && this.mode != 2;

        if (shouldRenderSoundPanel) {
            this.soundHandler.paint(g);
            return;
        }

        g.setColor(this.fillColor);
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

                g.fillRect(0, this.layout.top, this.width, this.layout.height);

                int activeDirCode = this.navData.getPrimary();
                if (activeDirCode != -1) {
                    this.laneView.drawBackground(g);
                    Image activeTurnIcon = this.controller.getImage(activeDirCode);
                    g.drawImage(activeTurnIcon, (this.layout.left + this.layout.right) >> 1, (this.layout.top + this.layout.bottom) >> 1, Graphics.HCENTER | Graphics.VCENTER);

                    int distanceValue = this.navData.secondary;
                    if (distanceValue > 0) {
                        g.setColor(0x445054);
                        char[] distStr = Integer.toString(distanceValue).toCharArray();
                        ServerConfig.smallBoldFont.drawChars(distStr, g, (this.layout.right + this.layout.left) / 2, (this.layout.bottom + this.layout.top) / 2, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }

                // -16777216 is opaque black (0xFF000000) and selects the settings border colour
                // instead.
                if (this.headerColor != -16777216) {
                    g.setColor(this.headerColor);
                } else {
                    g.setColor(Settings.colorBorder);
                }

                g.fillRect(0, 0, this.width, this.rowIndex * this.font.height + 4);
                this.paintInfoList(g, this.infoMode);
                this.paintContent(g);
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
                g.fillRect(0, this.layout.top, this.width, this.layout.height);
                this.laneView.drawBackground(g);

                Image simulationIcon = this.controller.getImage(0);
                g.drawImage(simulationIcon, (this.layout.left + this.layout.right) >> 1, (this.layout.top + this.layout.bottom) >> 1, Graphics.HCENTER | Graphics.VCENTER);

                if (this.headerColor != -16777216) {
                    g.setColor(this.headerColor);
                } else {
                    g.setColor(Settings.colorBorder);
                }

                g.fillRect(0, 0, this.width, this.rowIndex * this.font.height + 4);
                this.paintInfoList(g, this.infoMode);
                this.paintContent(g);
                break;

            default:
                break;
        }

        if (this.mode == 4 || this.mode == 0) {
            // Paint the next turn arrow and the distance label
            if (this.navData.getPrimary() != 23) {
                Image iconOverlay = null;
                int activeIconId = this.navData.getIndex();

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

            if (ConfigStore.showDirection) {
                g.drawImage(this.directionImage, this.directionX, this.directionY, Graphics.BOTTOM | Graphics.RIGHT);
            }

            this.paintMapIcon(g);
            this.paintPanel(g);
        }

        if (this.soundHandler != null && this.mode != 2) {
            this.soundHandler.paint(g);
        }

        if (this.navData.visible) {
            g.drawImage(this.image, this.layout.left + 3, this.layout.bottom - 3, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (this.navData.enabled) {
            Image alertWarning = ImageLoader.fetchImage("/i/general/data_unavailable.png", true);
            g.drawImage(alertWarning, this.layout.left + 5, this.layout.top + 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void onPrev(int itemIndex) {
        if (itemIndex == 2) {
            this.soundHandler.update();
        }
    }

    protected final void onNext(int itemIndex) {
        if (itemIndex == 2 && this.soundHandler.state == 2) {
            this.soundHandler.stop();
            this.refreshState();
        }
    }

    /**
     * Bit 32 signals a distance change; below 10 a fixed label replaces the number and blinking
     * starts once.
     */
    protected final void onUpdateFlags(int updatedMask) {
        if ((updatedMask & 32) != 0) {
            int distMetric;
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
                isRTLLang = localePref.equals("he") || localePref.equals("ar");

                if (isRTLLang) {
                    this.distanceLabel = UiUtils.formatNumber(ConfigStore.getValue(), distMetric, (byte) 1, ' ', false);
                    TextUtil.reverseBidiRun(this.distanceLabel, 0, this.distanceLabel.length);
                } else {
                    this.distanceLabel = UiUtils.prepareChars(UiUtils.formatNumber(ConfigStore.getValue(), distMetric, (byte) 1, ' ', false));
                }
            }

            if (distMetric < 10) {
                if (this.blinkPhase == -2) {
                    this.blinkPhase = 2;
                    this.refreshState();
                    return;
                }
            } else if (this.blinkPhase == -1) {
                this.blinkPhase = -2;
            }
        }
    }
}
