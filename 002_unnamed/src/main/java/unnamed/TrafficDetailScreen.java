/*
 * Scrollable screen that lists traffic incidents from a TrafficSource model. init builds the fixed
 * title text, commands and overlay icon once. onShow and refreshIfChanged call loadItems, which
 * rebuilds the summary, the update-time header, and each item's label, icon and alert flag from
 * the model. paint draws either the item rows with separator lines, or only the summary when there
 * are no items. Back, side keys and the update command are forwarded to the model as a
 * NavigationSession only while the model is selected.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrafficDetailScreen extends ScrollBar implements StateListener {

    /**
     * Cast both to TrafficSource and, when selected, to NavigationSession, so the model must
     * support both.
     */
    private TrafficSource model;
    private TextLayout summaryText;
    private TextLayout minutesLabel;
    private TextLayout titleLabel;
    private TextLayout[] itemLabels;
    private TextFont font;
    private CommandItem mapButton;
    private CommandItem updateButton;
    /**
     * Number of valid entries in the parallel arrays itemLabels, itemIcons and itemAlerts, which
     * loadItems gives equal lengths.
     */
    private int itemCount;
    private Image updatedIcon;
    private Image[] itemIcons;
    private boolean[] itemAlerts;
    private char[] updateBuffer;
    private char[] titleBuffer;
    private char[] minutesBuffer;
    /**
     * Set when the first item has a positive level; it turns on the title and minutes block at the
     * top of paint.
     */
    private boolean hasMinutes;
    private Date updateDate;
    private Calendar calendar;

    public TrafficDetailScreen(int id, BaseItem svc) {
        super(id, null);
        model = (TrafficSource) svc;
        minutesLabel = new TextLayout();
        titleLabel = new TextLayout();
    }

    /**
     * Builds fonts, buffers and buttons once; item arrays are nulled here and filled by
     * loadItems, which runs on show and on refresh.
     */
    public final void init() {
        super.init();
        setTitle(StringTable.getString(model.getCount()), -1);
        font = ServerConfig.largeBoldFont;
        // One line of the large bold font plus 3 pixels.
        setViewHeight(font.spacing + 2 + 1);
        resetLayout();
        model.getLabel();
        calendar = Calendar.getInstance();
        updateDate = new Date();
        itemCount = 0;
        // With these null and itemCount 0, paint draws only the summary until loadItems runs.
        minutesBuffer = null;
        itemLabels = null;
        itemIcons = null;
        itemAlerts = null;
        titleBuffer = StringTable.decodeString(0x13f);
        titleLabel.setCharsCopy(titleBuffer, true);
        // The wrap width leaves 18 and 12 pixel margins; a width of 240 wraps at 210.
        UiUtils.layoutBuffer(titleLabel,
                ServerConfig.largeBoldFont,
                2,
                width - 18 - 12);
        // The update command exists only for a selected model; onCommand checks selected again
        // before acting.
        if (((TrafficSource) model).selected) {
            updateButton = new CommandItem((short) 444, 9);
            addCommand(updateButton);
        }
        addStandardCommand(6);
        // Not added as a command; it is the button passed to showMessage after an update request.
        mapButton = new CommandItem((short) 469, -1, -15);
        updatedIcon = ImageCache.loadImage("/i/general/updated_traffic_event_ind.png");
    }

    public final void onShow() {
        super.onShow();
        loadItems();
        // Items are reloaded on show so each show starts with current data and the scroll at the
        // top.
        scrollOffset = 0;
    }

    /**
     * Resets only the first itemCount entries and keeps the arrays and itemCount, so the arrays
     * must exist whenever itemCount is positive.
     */
    public final void clearItems() {
        for (int i = 0; i < itemCount; i++) {
            itemLabels[i].setCharsCopy(null, false);
            itemIcons[i] = null;
            itemAlerts[i] = false;
        }
    }

    protected final void onCommand(CommandItem action) {
        if (action == updateButton
                && ((TrafficSource) model).selected) {
            ((NavigationSession) model).requestLocation();
            showMessage(this, StringTable.getString(146), mapButton, 0);
        }
    }

    /**
     * Forwarded only when keys are enabled, the model is selected and the code is 2; onRight
     * follows the same rule.
     */
    protected final void onLeft(int code) {
        if (ServerConfig.keysEnabled
                && ((TrafficSource) model).selected
                && code == 2) {
            ((NavigationSession) model).notifyPreviousLayer(getId());
        }
    }

    protected final void onRight(int code) {
        if (ServerConfig.keysEnabled
                && ((TrafficSource) model).selected
                && code == 2) {
            ((NavigationSession) model).notifyNextLayer(getId());
        }
    }

    /**
     * Reloads only when the model reports it is selectable, then refreshes the view.
     */
    public final void refreshIfChanged() {
        if (model.isSelectable()) {
            loadItems();
            refreshState(true);
        }
    }

    protected final void onBack() {
        // For a selected model, back asks the model to switch to the preferred mode instead of
        // leaving the screen.
        if (!((TrafficSource) model).selected) {
            super.onBack();
        } else {
            ((NavigationSession) model).notifyLayer(AppSettings.getPreferredMode());
        }
    }

    private void loadItems() {
        TrafficIncident[] items;
        Image icon;
        int i;
        items = model.getParts();
        summaryText = new TextLayout();
        summaryText.setString(model.getLabel());
        UiUtils.layoutBuffer(summaryText,
                font,
                20,
                width - 18 - 12);
        // model.getSize goes through controller.adjustTime and is used as a millisecond time;
        // fields 11 and 12 are the Calendar constants HOUR_OF_DAY and MINUTE.
        updateDate.setTime(controller.adjustTime(model.getSize()));
        calendar.setTime(updateDate);
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        calendar.get(9);
        // String 298 with <update-time> replaced by the formatted hour and minute, wrapped to the
        // width less 6 pixels.
        updateBuffer = UiUtils.layoutStringToChars(
                StringTable.getStringReplacedWith(298,
                "<update-time>",
                new String(UiUtils.formatHourMinute(hour, minute))),
                font,
                width - 6);
        itemCount = 0;
        minutesBuffer = null;
        itemLabels = new TextLayout[items.length];
        itemIcons = new Image[items.length];
        itemAlerts = new boolean[items.length];
        for (i = 0; i < items.length; i++) {
            // The icon is chosen by each item's delay and must be non-null, because its width sets
            // the label wrap.
            icon = ImageCache.loadImageCached(
                    TrafficIncident.getIconPath(items[i].delay),
                    true);
            itemIcons[i] = icon;
            itemLabels[i] = new TextLayout();
            itemLabels[i].setString(items[i].label);
            // Leaves room for the icon: width 240 with a 16-pixel icon wraps at 240 - 36 - 16 =
            // 188.
            UiUtils.layoutBuffer(itemLabels[i],
                    font,
                    20,
                    width - 18 - 18 - icon.getWidth());
            // Bit 0 of severity marks an item for the updated overlay icon.
            itemAlerts[i] = (items[i].severity & 1) != 0;
        }
        // Set only after every entry is filled, so paint never sees a count larger than the filled
        // entries.
        itemCount = items.length;
        hasMinutes = itemCount > 0 && items[0].level > 0;
        if (hasMinutes) {
            // String 320 with <minutes> replaced by the first item's level.
            minutesBuffer = StringTable.getStringIfPresent(320,
                    "<minutes>",
                    String.valueOf(items[0].level));
            minutesLabel.setCharsCopy(minutesBuffer, true);
            UiUtils.layoutBuffer(minutesLabel,
                    ServerConfig.largeBoldFont,
                    1,
                    width - 18 - 12);
        }
    }

    protected final void paintHeader(Graphics g) {
        g.drawLine(0, 0, width, 0);
        int cx = width >> 1;
        // Anchor 17 is Graphics HCENTER with TOP, so the update text is centered at half the
        // width, 2 pixels down.
        font.drawChars(updateBuffer, g, cx, 2, 17);
    }

    protected final void paint(Graphics g) {
        int y = 0;
        int iconLeft, iconAnchor, iconAlertAnchor;
        // Right-to-left puts icons at x 6 anchored TOP|LEFT (0x14), otherwise 24 pixels from the
        // right edge anchored TOP|RIGHT (0x18). The overlay uses the opposite anchor, so it sits
        // over the icon aligned to the edge that faces the text.
        if (ServerConfig.rightToLeft) {
            iconLeft = 6;
            iconAnchor = 0x14;
            iconAlertAnchor = 24;
        } else {
            iconLeft = width - 18 - 6;
            iconAnchor = 0x18;
            iconAlertAnchor = 20;
        }
        // When beginPaint fails, paintScroll still runs with y 0.
        if (super.beginPaint(g)) {
            if (itemCount > 0) {
                g.setColor(0x2b3b41);
                TextFont f = ServerConfig.largeBoldFont;
                if (hasMinutes) {
                    y = super.layoutText(titleLabel, f, 12, 0, 0);
                    y = super.layoutText(minutesLabel, f, 12, y, 0);
                    y += 3;
                }
                for (int j = 0; j < itemCount; j++) {
                    // Stops early if the arrays are shorter than itemCount.
                    if (!(itemLabels.length >= itemCount
                            && itemIcons.length >= itemCount)) {
                        break;
                    }
                    TextLayout label = itemLabels[j];
                    Image icon = itemIcons[j];
                    boolean alert = itemAlerts[j];
                    int labelLeft = 6 + icon.getWidth() + 6;
                    g.setColor(0x2b3b41);
                    g.fillRect(6, y, width - 18 - 12, 1);
                    y += 3;
                    g.drawImage(icon, iconLeft, y, iconAnchor);
                    if (alert && updatedIcon != null) {
                        int iw = icon.getWidth();
                        int alertOfs = ServerConfig.rightToLeft ? iw : -iw;
                        g.drawImage(updatedIcon, iconLeft + alertOfs, y, iconAlertAnchor);
                    }
                    g.setColor(0x2b3b41);
                    int re = super.layoutText(label, font, labelLeft, y, 0);
                    int ih = icon.getHeight();
                    // The row ends below whichever is lower: with y 40 and a 16-pixel icon, text
                    // ending at 50 gives 56, while text ending at 60 gives 63.
                    if (y + ih > re) {
                        y += ih;
                    } else {
                        y = re + 3;
                    }
                }
                g.setColor(0x2b3b41);
                g.fillRect(6, y, width - 18 - 12, 1);
                y++;
            } else {
                g.setColor(0x2b3b41);
                // With no items, only the summary text is drawn.
                y = super.layoutText(summaryText, font, 6, 0, 0, true);
            }
        }
        // The final y is the content height that the scroll bar uses.
        super.paintScroll(g, y);
    }

    public final void onStateChanged(boolean state) {
        // A state change repaints without reloading items; only refreshIfChanged and onShow
        // reload.
        refreshState(true);
    }
}
