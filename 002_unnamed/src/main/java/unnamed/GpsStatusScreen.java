/*
 * Builds a status view from the owning TrafficScreen's record: each refresh copies game state into
 * model.menuModel, turns each record field into display characters or a dash placeholder, and
 * paint lays them out around a right-aligned icon. init must run before paint, because it loads
 * the icon, fixes iconX, iconY, bottomY and dividerY, and measures the label widths that paint
 * uses to offset values. onShow adds the commands and onHide removes them all. The left, right and
 * back keys pass layer changes to model.listModel only when that list existed at show time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GPS status screen.
// Shows GPS icon, position, compass heading, speed and trip stats.
public final class GpsStatusScreen extends Screen {

    /**
     * Owner cast to TrafficScreen in the constructor; updateText refills its menuModel, and its
     * listModel receives layer navigation.
     */
    private TrafficScreen model;

    /**
     * Lower bound for the compass and speed rows in paint; the gap between those rows is a third
     * of the space left between bottomY and this row after two label lines.
     */
    private int dividerY;

    /**
     * Loaded in init; its width fixes iconX, and its height drives bottomY, the wide-layout row
     * spacing and the divider drawn under the icon.
     */
    private Image gpsIcon;

    // Header text
    private char[] headerText;

    // Labels from resources
    private char[] labelFirst;    // label for speedText
    private char[] labelSecond;
    private char[] labelThird;    // label for compassText
    /**
     * Label width in smallBoldFont plus a 4-pixel gap; paint shifts the speed value by this
     * amount, to the right or to the left depending on hasBrandedIcon.
     */
    private int firstLabelWidth;
    /**
     * Same measure for the compass label, used to offset compassText in paint.
     */
    private int thirdLabelWidth;

    // Computed display values
    private char[] startText;
    /**
     * paint reads the length of every text field except startText and endText without a null
     * check, so updateText has to run before the first paint.
     */
    private char[] endText;
    private char[] compassText;
    private char[] speedText;
    private char[] durationText;
    private char[] countText;

    /**
     * Four-dash placeholder shared by reference for start and end when the record has no flags or
     * the value is Integer.MIN_VALUE.
     */
    private static final char[] DASHES = { '-', '-', '-', '-' };

    private int iconX;     // icon left
    private int iconY;     // icon top
    private int bottomY;   // top of the stats rows

    /**
     * Reused by updateText to build the satellite line; it is cleared with setLength(0) before
     * each build.
     */
    private StringBuffer s;

    private CommandItem gpsButton;
    private CommandItem moreButton;

    /**
     * Taken in onShow from whether model.listModel existed; the left, right and back handlers test
     * it, so a list that appears later stays ignored until the next onShow.
     */
    private boolean hasData;

    /**
     * Casts owner to TrafficScreen, so any other owner type throws ClassCastException here; 48 is
     * only the buffer's starting capacity.
     */
    public GpsStatusScreen(int screenId, BaseItem owner) {
        super(screenId, StringTable.getString((short) 174));
        model = (TrafficScreen) owner;
        hasData = false;
        s = new StringBuffer(48);
        image = null;
    }

    public final void init() {
        super.init();
        // dividerY is the last pixel row of the screen, so the bottom divider sits at the last edge and
        // the gap math in paint ends at that row.
        dividerY = super.height - 1;

        TextFont font = ServerConfig.mediumFont;
        gpsIcon = ImageCache.loadImage("/i/gps_image.png");

        // Right-align icon
        iconX = super.width - gpsIcon.getWidth();
        // The icon starts one medium-font line plus 4 pixels below the header, which leaves room
        // for the header text that paint draws at headerHeight + 2.
        iconY = font.spacing + 4 + super.headerHeight;

        // Bottom Y for stats section (icon bottom + subtitle spacing)
        TextFont labelFont = ServerConfig.smallBoldFont;
        // Leaves a small-bold line plus 4 pixels under the icon: with iconY 30, icon height 40 and
        // spacing 12, bottomY is 30 + 40 + 12 + 4 = 86.
        bottomY = iconY + gpsIcon.getHeight() + labelFont.spacing + 4;

        // Load labels
        labelFirst = UiUtils.processChars(
                StringTable.getStringWithSuffix((short) 267, ": "));
        labelSecond = UiUtils.processChars(
                StringTable.getStringWithSuffix((short) 268, ": "));
        labelThird = UiUtils.processChars(
                StringTable.getStringWithSuffix((short) 269, ": "));

        TextFont lf = ServerConfig.smallBoldFont;
        firstLabelWidth = lf.charsWidthRange(labelFirst, 0, labelFirst.length)
                + 4;
        lf.charsWidthRange(labelSecond, 0, labelSecond.length);
        thirdLabelWidth = lf.charsWidthRange(labelThird, 0, labelThird.length)
                + 4;
    }

    /**
     * moreButton is created on each show only when Settings.autoRoute is set; the standard
     * commands 6 and 0 are always added, and onHide removes every command again.
     */
    public final void onShow() {
        hasData = model.listModel != null;
        if (Settings.autoRoute) {
            moreButton = new CommandItem((short) 358);
            super.addCommand(moreButton);
        }
        super.addStandardCommand(6);
        super.addStandardCommand(0);
    }

    public final void onHide() {
        super.removeAllCommands();
    }

    /**
     * Text is rebuilt after the inherited pause handling so the fields hold current values when
     * the screen comes back.
     */
    public final void onPause() {
        super.onPause();
        updateText();
    }

    /**
     * For moreButton, nothing happens unless the controller's checkRecordTimed(true) passes; then
     * the owner fetches with string 131, and a session starts from the rank and value of
     * gameState.initialSet.
     */
    protected final void onCommand(CommandItem item) {
        if (item == gpsButton) {
            ((GameController) model.owner).close();
            return;
        }
        if (item == moreButton) {
            TrafficScreen m = model;
            GameController controller = (GameController) m.owner;
            if (!controller.checkRecordTimed(true))
                return;
            m.owner.fetch(m, StringTable.getString((short) 131));
            AbstractPlace set = controller.gameState.initialSet;
            controller.startSession(set.itemRank, set.itemValue, m);
        }
    }

    /**
     * Only key code 2 is forwarded; listModel is checked again because hasData was captured at
     * show time.
     */
    protected final void onRight(int keyCode) {
        if (hasData && keyCode == 2 && model.listModel != null)
            model.listModel.notifyNextLayer(getId());
    }

    protected final void onLeft(int keyCode) {
        if (hasData && keyCode == 2 && model.listModel != null)
            model.listModel.notifyPreviousLayer(getId());
    }

    /**
     * With data, back switches listModel to the preferred mode instead of running the inherited
     * back handling.
     */
    protected final void onBack() {
        if (hasData) {
            model.listModel.notifyLayer(AppSettings.getPreferredMode());
            return;
        }
        super.onBack();
    }

    public final void onShowItem() {
        updateText();
        this.refreshScreen();
    }

    public final void onResume() {
        updateText();
        super.onResume();
        this.refreshScreen();
    }

    /**
     * Refreshes the header, pulls current values into model.menuModel through fillWithin(…, 6),
     * then maps each record field to text; a flags value of 0 means no values, and every field
     * gets a dash placeholder.
     */
    private void updateText() {
        headerText = UiUtils.processChars(
                controller.getChars(true, -1));

        TrafficScreen m = model;
        GameController controller = (GameController) m.owner;
        controller.gameState.fillWithin(m.menuModel, 6);

        RecordState rs = m.menuModel;
        if (rs.flags == 0) {
            startText = DASHES;
            endText = DASHES;
            durationText = UiUtils.dashedTime;
            compassText = UiUtils.dashes;
            speedText = UiUtils.dashes;
        } else {
            // Integer.MIN_VALUE marks an absent coordinate; start is formatted with flag 0 and end
            // with flag 1.
            if (rs.startTime != Integer.MIN_VALUE) {
                startText = UiUtils.formatCoordinate(rs.startTime, (byte) 0);
                startText = UiUtils.processChars(startText);
            } else {
                startText = DASHES;
            }

            if (rs.endTime != Integer.MIN_VALUE) {
                endText = UiUtils.formatCoordinate(rs.endTime, (byte) 1);
                endText = UiUtils.processChars(endText);
            } else {
                endText = DASHES;
            }

            // -1 marks an absent count; otherwise it is divided by 1000 before formatting, so
            // 125000 becomes 125.
            if (rs.count != -1) {
                durationText = UiUtils.formatDuration(rs.count / 1000, true, (byte) 1);
            } else {
                durationText = UiUtils.dashedTime;
            }

            // -1 marks a missing heading, which shows as dashes.
            if (rs.heading != -1) {
                compassText = UiUtils.getCompassDirection(rs.heading);
                compassText = UiUtils.processChars(compassText);
            } else {
                compassText = UiUtils.dashes;
            }

            if (rs.minValue > Integer.MIN_VALUE) {
                char[] avg = UiUtils.formatNumber(AppSettings.isFastestMode(), rs.minValue, (byte) 1, ' ', true);
                UiUtils.processChars(avg);
            }

            if (rs.speedTenths != -1) {
                // speedTenths is in tenths, so 563 is formatted as 56.
                char[] current = UiUtils.formatSpeed(AppSettings.isFastestMode(), (rs.speedTenths / 10), ' ');
                speedText = UiUtils.processChars(current);
            } else {
                speedText = UiUtils.dashes;
            }

            // Builds the count, a space and string 271 for counts above 1, or string 270 otherwise
            // (0 and 1 included). The early return skips the dash assignment below, which runs
            // both when flags is 0 and when the count is -1.
            int count = rs.satellites;
            if (count != -1) {
                s.setLength(0);
                s.append(count);
                s.append(' ');
                if (count > 1)
                    s.append(StringTable.decodeString((short) 271));
                else
                    s.append(StringTable.decodeString((short) 270));
                // StringBuffer contents are copied into an exactly sized char array because
                // processChars and drawing work on char arrays.
                int len = s.length();
                char[] tmp = new char[len];
                s.getChars(0, len, tmp, 0);
                countText = UiUtils.processChars(tmp);
                return;
            }
        }
        countText = UiUtils.dashes;
    }

    /**
     * Fills and text are drawn first and the dividers last in foregroundColor, so the lines sit on
     * top of the content.
     */
    protected final void paint(Graphics g) {
        super.paintBackground(g);

        // Clear content area
        g.setColor(super.backgroundColor);
        g.fillRect(0, super.headerHeight, super.width, super.height);

        // Draw GPS icon (right-aligned)
        g.drawImage(gpsIcon, iconX, iconY, 0);

        // Draw header text
        g.setColor(super.textColor);
        int cx = super.width / 2;
        int cy = super.headerHeight + 2;
        TextFont font = ServerConfig.mediumFont;
        font.drawCharsClipped(headerText, g, 0, headerText.length,
                cx, cy, Graphics.HCENTER | Graphics.TOP);

        // Layout stats section
        int fontHeight = ServerConfig.mediumFont.spacing;
        // Splits the free height around two medium-font lines into three equal gaps, using the
        // icon height in wide layout and the span from iconY to bottomY otherwise. With height 40
        // and font 12: (40 - 24) / 3 = 5, so start is drawn at iconY + 5 and end at iconY + 5 + 5
        // + 12 = iconY + 22.
        int rowSpacing;
        if (ServerConfig.hasWideLayout) {
            rowSpacing = (gpsIcon.getHeight() - (fontHeight << 1)) / 3;
        } else {
            rowSpacing = (bottomY - iconY - (fontHeight << 1)) / 3;
        }

        // Draw start/end coordinates (left of icon)
        int leftCx = iconX / 2;

        // Start and end are centred in the column left of the icon, at x = iconX / 2.
        if (startText != null && endText != null) {
            int y1 = rowSpacing + iconY;
            font = ServerConfig.mediumFont;
            font.drawCharsClipped(startText, g, 0, startText.length,
                    leftCx, y1, Graphics.HCENTER | Graphics.TOP);
            int y2 = y1 + rowSpacing + fontHeight;
            font.drawCharsClipped(endText, g, 0, endText.length,
                    leftCx, y2, Graphics.HCENTER | Graphics.TOP);
        }

        int bottomRowY = bottomY;

        // The duration row appears only in wide layout, bottom-anchored on bottomY so it sits just
        // above the line drawn there.
        if (ServerConfig.hasWideLayout) {
            font = ServerConfig.mediumFont;
            font.drawCharsClipped(durationText, g, 0, durationText.length,
                    leftCx, bottomRowY, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Draw trip count (right of icon)
        int rightCx = (iconX + super.width) / 2;
        font = ServerConfig.smallBoldFont;
        // Count text is centred on the icon column and bottom-anchored at bottomY.
        font.drawCharsClipped(countText, g, 0, countText.length,
                rightCx, bottomRowY, Graphics.HCENTER | Graphics.BOTTOM);

        // Draw compass/speed column
        int anchor;
        // 20 is Graphics.TOP | Graphics.LEFT and 24 is Graphics.TOP | Graphics.RIGHT, so the same
        // x offsets work from either edge.
        if (ServerConfig.hasBrandedIcon) {
            anchor = 20;  // label on left, value on right
        } else {
            anchor = 24;  // label on right, value on left
        }

        // Space below bottomY after two small-bold rows is split into thirds: with dividerY 159,
        // bottomY 86 and spacing 12, extra is 49 and gap is 16, so the rows land at 102 and 130.
        // When extra is not positive, gap is 0 and the rows just stack.
        int extra = dividerY - this.bottomY
                - (ServerConfig.smallBoldFont.spacing << 1);
        int gap = extra > 0 ? extra / 3 : 0;
        int colY = this.bottomY + gap;

        // Row 1: compass label + value
        int labelX = ServerConfig.hasBrandedIcon
                ? 4 : super.width - 4;
        font = ServerConfig.smallBoldFont;
        font.drawCharsClipped(labelThird, g, 0, labelThird.length,
                labelX, colY, anchor);
        font = ServerConfig.mediumFont;
        // The value starts the measured label width plus 4 away from the label: to its right when
        // left-anchored, to its left when right-anchored.
        int valX = labelX + (ServerConfig.hasBrandedIcon
                ? thirdLabelWidth : -thirdLabelWidth);
        font.drawCharsClipped(compassText, g, 0, compassText.length,
                valX, colY, anchor);

        // Row 2: speed label + value
        colY += gap + ServerConfig.smallBoldFont.spacing;
        labelX = ServerConfig.hasBrandedIcon
                ? 4 : super.width - 4;
        font = ServerConfig.smallBoldFont;
        font.drawCharsClipped(labelFirst, g, 0, labelFirst.length,
                labelX, colY, anchor);
        font = ServerConfig.mediumFont;
        valX = labelX + (ServerConfig.hasBrandedIcon
                ? firstLabelWidth : -firstLabelWidth);
        font.drawCharsClipped(speedText, g, 0, speedText.length,
                valX, colY, anchor);

        // Draw dividers
        g.setColor(super.foregroundColor);

        // Horizontal line under title
        g.drawLine(0, iconY, super.width, iconY);

        // Line under icon
        if (ServerConfig.hasWideLayout)
            g.drawLine(0, iconY + gpsIcon.getHeight(),
                    iconX, iconY + gpsIcon.getHeight());
        // The segment right of the icon is always drawn; the part to the left is drawn only in
        // wide layout, where the duration row sits beneath it.
        g.drawLine(iconX, iconY + gpsIcon.getHeight(),
                super.width, iconY + gpsIcon.getHeight());

        // Line above the stats rows
        g.drawLine(0, bottomY, super.width, bottomY);

        // Vertical divider beside the icon
        g.drawLine(iconX, iconY, iconX, this.bottomY);

        // Bottom divider
        g.drawLine(0, dividerY, super.width, dividerY);
    }
}
