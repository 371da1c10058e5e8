/*
 * Draws a panel that slides up from the bottom of a pane to show time, distance, an optional third
 * row, a title with a signal-strength icon and a compass label, and later hides it again. state
 * moves from 0 (only a 9-pixel tab shows) through 1 (growing 10 pixels per validate step) to 2
 * (fully open), and validate in state 2 calls stop to return to 0. start, update and validate pass
 * the single timer node and this panel to EventPump along with the delay before the next step.
 * update fills the labels through refreshLabels before paint draws them, and setNightMode picks
 * both the colours paint uses and the icon set refreshLabels loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SignalPanel implements ParamChecker {
    public byte state;                         // 0=hidden, 1=sliding in, 2=visible
    private GameSettings owner;
    private RecordState gpsFix;
    private RenderState gpsStatus;
    private int fullHeight;
    private int visibleHeight;
    private int rowHeight;
    private int left;
    private int top;
    private int width;
    private int rowCount;
    private int nightColor;
    private int dayColor;
    private int textColor;
    private int infoColor;
    private int borderColor;
    private int arrowColor;
    private char[] timeLabel;
    private char[] distanceLabel;
    private char[] minutesLabel;
    private char[] titleLabel;
    private char[] accuracyLabel;              // compass direction
    private static final char[] dashes = new char[]{'-', '-'};
    private Image signalIcon;
    private Screen pane;
    private ListNode timer;
    private boolean startPending;
    private boolean nightMode;
    
    
    public SignalPanel(GameSettings owner, Screen pane, int width) {
        this.owner = owner;
        this.gpsStatus = this.owner.sink;
        this.gpsFix = new RecordState();
        this.pane = pane;
        this.state = 0;
        this.rowCount = 3;
        this.rowHeight = ServerConfig.smallFont.spacing + 4;
        // Open height is 16, plus rowHeight + 4 per row, plus a 4-pixel margin; with rowHeight 14
        // and 3 rows that is 16 + 54 + 4 = 74.
        this.fullHeight = 16 + (this.rowHeight + 4) * this.rowCount;
        this.top = this.pane.height - 9;
        this.visibleHeight = 9;
        this.fullHeight += 4;
        this.width = width;
        this.left = (this.pane.width - this.width) / 2;
        this.timer = new ListNode(0);
        this.titleLabel = UiUtils.processChars(StringTable.decodeString(241));
        this.startPending = false;
        this.nightMode = false;
        // nightMode is first set false so that this call passes the no-change check in
        // setNightMode and fills every colour field.
        this.setNightMode(true);
    }

    public final void setNightMode(boolean enabled) {
        if (enabled != this.nightMode) {
            this.nightMode = enabled;
            if (enabled) {
                this.nightColor = 16185336;
                this.dayColor = 15134968;
                this.textColor = 1914697;
                this.borderColor = 1914697;
                this.infoColor = 0;
                this.arrowColor = 0;
            } else {
                this.nightColor = 0;
                this.dayColor = 337998;
                this.textColor = 16777215;
                this.borderColor = 16777215;
                this.infoColor = 16777215;
                this.arrowColor = 16777215;
            }

        }
    }

    /**
     * Works only from the hidden state. It marks a pending start and schedules the timer 500 ms
     * out, after which validate in state 0 calls update.
     */
    public final void start() {
        if (this.state == 0) {
            EventPump.scheduleExisting(this.timer, this, 500);
            this.startPending = true;
        }
    }

    /**
     * Uses a third row only when avoidTolls is set, a fix is acquired and the heading is above 0,
     * and recomputes the open height to match. From hidden it opens the panel. If the panel is
     * already sliding or open, it clears the pending start, and while open it restarts the 4000 ms
     * hold.
     */
    public final void update() {
        if (Settings.avoidTolls && ((GuidanceScreen)this.pane).isFixAcquired() && ((GuidanceScreen)this.pane).getHeading() > 0) {
            this.rowCount = 3;
        } else {
            this.rowCount = 2;
        }

        this.fullHeight = 16 + (this.rowHeight + 4) * this.rowCount;
        this.fullHeight += 4;
        if (this.state == 0) {
            // refreshLabels builds text only in state 2, so state is set to 2 briefly to fill
            // every label with all flag bits set, then to 1 so the slide begins 30 ms later.
            this.state = 2;
            this.refreshLabels('\uffff');
            this.state = 1;
            EventPump.scheduleExisting(this.timer, this, 30);
        } else if (this.state == 2 || this.state == 1) {
            this.startPending = false;
            if (this.state == 2) {
                EventPump.cancel(this.timer);
                EventPump.scheduleExisting(this.timer, this, 4000);
            }

        }
    }

    /**
     * Clears the pending start even when already hidden, so an earlier start no longer opens the
     * panel. Otherwise it cancels the timer and returns to the tab-only size.
     */
    public final void stop() {
        this.startPending = false;
        if (this.state != 0) {
            EventPump.cancel(this.timer);
            this.state = 0;
            this.top = this.pane.height - 9;
            this.visibleHeight = 9;
        }
    }

    /**
     * Rebuilds only the labels whose bits are set: bit 16 or 64 rebuilds the time, bit 64 the
     * distance, and bit 8 the compass label. The distance and compass branches clear the matching
     * bit in gpsStatus.dirtyBits. The third-row text and the signal icon are rebuilt on every call
     * while open, and nothing is rebuilt in other states.
     */
    public final void refreshLabels(int changedFlags) {
        this.owner.reset(this.gpsFix);
        if (this.state == 2) {
            if ((changedFlags & 16) != 0 || (changedFlags & 64) != 0) {
                this.timeLabel = UiUtils.processChars(UiUtils.formatNumber(AppSettings.isFastestMode(), this.gpsStatus.getRowIndex(), (byte)1, ' ', false));
            }

            if ((changedFlags & 64) != 0) {
                StringBuffer buffer = new StringBuffer();
                RenderState status = this.gpsStatus;
                status.dirtyBits &= ~0x40;
                buffer.append(UiUtils.formatDuration(status.width, false, (byte)0));
                buffer.append(' ');
                buffer.append(StringTable.getString(318));
                String text = buffer.toString();
                this.distanceLabel = UiUtils.processChars(text.toCharArray());
            }

            if (Settings.avoidTolls && ((GuidanceScreen)this.pane).isFixAcquired() && ((GuidanceScreen)this.pane).getHeading() > 0) {
                this.minutesLabel = UiUtils.processChars(StringTable.getStringIfPresent(336, "<minutes>", String.valueOf(((GuidanceScreen)this.pane).getHeading())));
            }

            if ((changedFlags & 8) != 0) {
                // For owner kinds 5 and 0 the compass label shows two dashes, and bit 8 of
                // gpsStatus is left set.
                if (this.owner.kind != 5 && this.owner.kind != 0) {
                    RenderState status = this.gpsStatus;
                    status.dirtyBits &= ~8;
                    this.accuracyLabel = UiUtils.processChars(UiUtils.getCompassDirection(status.height));
                } else {
                    this.accuracyLabel = dashes;
                }
            }

            // The satellite count is used only when gpsFix has flags set. The levels are 0 for
            // none, 1 for 1 to 3, 2 for 4 or 5, 3 for 6 to 8 and 4 for 9 or more; for example, 5
            // satellites gives level 2, taken from the sig_d set in night mode and from sig_n
            // otherwise.
            int signal = this.gpsFix.flags != 0 ? this.gpsFix.satellites : 0;
            String iconPath;
            if (this.nightMode) {
                if (signal <= 0) {
                    iconPath = "/i/gps_signal/sig_d0.png";
                } else if (signal < 4) {
                    iconPath = "/i/gps_signal/sig_d1.png";
                } else if (signal < 6) {
                    iconPath = "/i/gps_signal/sig_d2.png";
                } else if (signal < 9) {
                    iconPath = "/i/gps_signal/sig_d3.png";
                } else {
                    iconPath = "/i/gps_signal/sig_d4.png";
                }
            } else if (signal <= 0) {
                iconPath = "/i/gps_signal/sig_n0.png";
            } else if (signal < 4) {
                iconPath = "/i/gps_signal/sig_n1.png";
            } else if (signal < 6) {
                iconPath = "/i/gps_signal/sig_n2.png";
            } else if (signal < 9) {
                iconPath = "/i/gps_signal/sig_n3.png";
            } else {
                iconPath = "/i/gps_signal/sig_n4.png";
            }

            this.signalIcon = ImageCache.loadImageCached(iconPath, true);
        }
    }

    /**
     * The tab runs from top down to edgeY, 12 pixels lower, with a triangle at each end. The body
     * is drawn only when visibleHeight exceeds those 12 pixels, so a hidden panel with
     * visibleHeight 9 gives bodyHeight -3 and shows the tab alone.
     */
    public final void paint(Graphics graphics) {
        Graphics g = graphics;
        SignalPanel panel = this;
        int tabTop = this.top;
        int edgeY = this.top + 9 + 3;
        int innerLeft = panel.left + 9 + 3;
        int innerRight = panel.left + panel.width - 9 - 3;
        g.setColor(panel.nightColor);
        g.fillTriangle(panel.left, edgeY, innerLeft, edgeY, innerLeft, tabTop);
        g.fillTriangle(panel.left + panel.width, edgeY, innerRight, edgeY, innerRight, tabTop);
        g.fillRect(innerLeft, tabTop, innerRight - innerLeft, edgeY - tabTop);
        int bodyHeight = panel.visibleHeight - edgeY + tabTop;
        if (bodyHeight > 0) {
            g.fillRect(panel.left, edgeY, panel.width, bodyHeight);
        }

        g.setColor(panel.infoColor);
        g.drawLine(panel.left, edgeY, innerLeft, tabTop);
        g.drawLine(panel.left + 1, edgeY, innerLeft + 1, tabTop);
        g.drawLine(panel.left + panel.width, edgeY, innerRight, tabTop);
        g.drawLine(panel.left + panel.width - 1, edgeY, innerRight - 1, tabTop);
        g.drawLine(innerLeft, tabTop, innerRight, tabTop);
        g.drawLine(innerLeft, tabTop + 1, innerRight, tabTop + 1);
        if (bodyHeight > 0) {
            int leftEdge = panel.left;
            int rightEdge = panel.left + panel.width - 1;
            g.drawLine(leftEdge, edgeY, leftEdge, edgeY + bodyHeight);
            g.drawLine(leftEdge + 1, edgeY, leftEdge + 1, edgeY + bodyHeight);
            g.drawLine(rightEdge, edgeY, rightEdge, edgeY + bodyHeight);
            g.drawLine(rightEdge - 1, edgeY, rightEdge - 1, edgeY + bodyHeight);
        }

        g.setColor(panel.arrowColor);
        int arrowX = panel.left + (panel.width >> 1);
        int arrowY = panel.top + 3;
        // When fully open the arrow is drawn with last argument 2, 1 pixel below arrowY; otherwise
        // it uses 1 and sits 6 pixels below.
        if (panel.state == 2) {
            UiUtils.drawArrow(g, arrowX, arrowY + 1, 13, 2);
        } else {
            UiUtils.drawArrow(g, arrowX, arrowY + 6, 13, 1);
        }

        // Text is drawn while sliding as well as open, so the labels must already be set; update
        // fills them before leaving state 0.
        if (this.state != 0) {
            int boxHeight = this.rowHeight;
            int boxLeft = panel.left + 4;
            int boxWidth = panel.width - 8 - 1;
            int boxTop = panel.top + 9 + 7 + 4;
            if (panel.rowCount == 3) {
                boxHeight += panel.rowHeight;
            }

            g.setColor(panel.dayColor);
            g.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
            g.setColor(panel.borderColor);
            g.drawRect(boxLeft, boxTop, boxWidth, boxHeight);
            int divider = panel.width >> 1;
            g.drawLine(divider, boxTop + 4, divider, boxTop + panel.rowHeight - 4);
            int lowerTop = boxTop + (boxHeight + 4);
            g.setColor(panel.dayColor);
            g.fillRect(boxLeft, lowerTop, boxWidth, panel.rowHeight);
            g.setColor(panel.borderColor);
            g.drawRect(boxLeft, lowerTop, boxWidth, panel.rowHeight);
            int lowerDivider = panel.left + (4 + boxWidth * 6 / 10);
            g.drawLine(lowerDivider, lowerTop, lowerDivider, lowerTop + panel.rowHeight);
            g.setColor(panel.textColor);
            int textOffset = 20 + panel.rowHeight - (2 + ServerConfig.mediumFont.spacing / 6) + 4;
            char[] time = panel.timeLabel;
            int timeWidth = ServerConfig.mediumFont.charsWidthRange(time, 0, time.length) + 2;
            int textTop = textOffset + panel.top;
            // The time is centred in the first half of the panel width and the distance in the
            // second half; with width 200 and 40-pixel labels, the offsets are 30 and 130.
            ServerConfig.mediumFont.drawCharsClipped(time, g, 0, time.length, (panel.width / 2 - timeWidth) / 2, textTop, 68);
            char[] distance = panel.distanceLabel;
            int distanceWidth = ServerConfig.mediumFont.charsWidthRange(distance, 0, distance.length) + 2;
            ServerConfig.mediumFont.drawCharsClipped(distance, g, 0, distance.length, (panel.width * 3 / 2 - distanceWidth) / 2, textTop, 68);
            int minutesTop = textTop + panel.rowHeight;
            if (panel.rowCount == 3) {
                char[] minutes = panel.minutesLabel;
                int minutesWidth = ServerConfig.largeFont.charsWidthRange(minutes, 0, minutes.length) + 2;
                ServerConfig.largeFont.drawCharsClipped(minutes, g, 0, minutes.length, (panel.width - minutesWidth) / 2, minutesTop, 68);
            }

            char[] title = panel.titleLabel;
            int titleWidth = ServerConfig.smallFont.charsWidthRange(title, 0, title.length);
            if (panel.signalIcon != null) {
                titleWidth += panel.signalIcon.getWidth() + 9;
            }

            // Title and icon together are centred in the left 60% of the width, with 9 pixels
            // between them.
            int titleLeft = (panel.width * 6 / 10 - titleWidth) / 2;
            int titleOffset = boxHeight + 16 + 8 + 2;
            int titleX = titleLeft + panel.left;
            int titleY = titleOffset + panel.top;
            ServerConfig.largeFont.drawCharsClipped(title, g, 0, title.length, titleX, titleY, 20);
            int iconX = titleX + (ServerConfig.smallFont.charsWidthRange(title, 0, title.length) + 9);
            if (panel.signalIcon != null) {
                g.drawImage(panel.signalIcon, iconX, titleY + (panel.rowHeight - 4 >> 1), 6);
            }

            // The compass label sits at the midpoint of the right 40%; for example, width 200
            // gives (120 + 200) / 2 = 160, plus left.
            int accuracyX = (panel.width * 6 / 10 + panel.width) / 2 + panel.left;
            char[] accuracy = panel.accuracyLabel;
            ServerConfig.smallFont.drawCharsClipped(accuracy, g, 0, accuracy.length, accuracyX, titleY, 17);
        }

    }

    /**
     * Returns true only while the slide is still growing. In state 1 each call adds 10 pixels,
     * clamps to fullHeight and repaints the exposed band. Going from 9 to a full 74 takes heights
     * 19, 29 and so on up to 69, then 79 clamped to 74 on the seventh call. That call switches to
     * state 2 and holds for 2000 ms after a start, or 4000 ms otherwise. In state 2 the call hides
     * the panel.
     */
    public final boolean validate(int ticks) {
        boolean animating = false;
        switch(this.state) {
            case 0:
                if (this.startPending) {
                    this.update();
                }
                break;
            case 1:
                this.visibleHeight += 10;
                if (this.visibleHeight >= this.fullHeight) {
                    this.visibleHeight = this.fullHeight;
                }

                this.top = this.pane.height - this.visibleHeight;
                this.pane.repaint(this.left, this.top, this.width, this.visibleHeight);
                if (this.visibleHeight == this.fullHeight) {
                    this.state = 2;
                    if (this.startPending) {
                        EventPump.scheduleExisting(this.timer, this, 2000);
                        this.startPending = false;
                        break;
                    }

                    EventPump.scheduleExisting(this.timer, this, 4000);
                    break;
                }

                animating = true;
                break;
            case 2:
                this.stop();
        }

        return animating;
    }
}
