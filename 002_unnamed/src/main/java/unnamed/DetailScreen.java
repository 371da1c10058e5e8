/*
 * Shows a scrollable route summary for a DirectionsSession: the source and target labels, a number
 * formatted from currentList.distance, and a duration formatted from currentList.duration. init
 * converts the four captions once. onShow refreshes the labels and reformats the two values only
 * when the cached pair differs. paint stacks four caption-and-value blocks downward, keeping the
 * running y in totalHeight, and passes the final height to paintScroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends ScrollBar {

    private int distanceValue;
    private int distanceUnit;

    private String primaryText;
    private TextLayout textLines;
    private char[] labelEta;
    private char[] unitText;
    private char[] labelRemaining;
    private char[] labelTitle;
    private char[] labelDistance;
    private char[] distanceText;
    private String secondaryValue;

    private GameSettings route;
    private DirectionsSession host;

    public DetailScreen(int n, BaseItem prev) {
        super(n, StringTable.getString(173));
        // prev must be a DirectionsSession or the cast throws.
        this.host = (DirectionsSession) prev;
        // route is read once from host.state2 at construction, so a later reassignment of state2
        // is not seen here.
        this.route = this.host.state2;
    }

    public final void init() {
        super.init();
        this.textLines = new TextLayout();

        // The captions are converted once with processChars and kept as char arrays for paint.
        this.labelEta = UiUtils.processChars(StringTable.getStringWithSuffix(289, ":"));
        this.labelRemaining = UiUtils.processChars(StringTable.getStringWithSuffix(290, ":"));
        this.labelTitle = UiUtils.processChars(StringTable.decodeString(225));
        this.labelDistance = UiUtils.processChars(StringTable.getStringWithSuffix(236, ":"));
        this.addStandardCommand(6);
    }

    // Refreshes the texts and reformats the values only when they changed
    public final void onShow() {
        // A source with itemType 12 shows fixed string 256 instead of its own label.
        if (this.route.sourceSet.itemType == 12) {
            this.primaryText = StringTable.getString(256);
        } else {
            this.primaryText = this.route.sourceSet.getLabel(false);
        }

        this.secondaryValue = this.route.targetSet.getLabel(false);

        // Formatting is redone when nothing is formatted yet or value or unit differ from the cached pair.
        boolean changed = (this.distanceText == null || this.unitText == null || this.distanceValue != this.host.currentList.distance || this.distanceUnit != this.host.currentList.duration);
        if (changed) {
            // The raw pair is cached so the next onShow can compare against it.
            this.distanceValue = this.host.currentList.distance;
            this.distanceUnit = this.host.currentList.duration;
            this.distanceText = UiUtils.formatNumber(AppSettings.isFastestMode(), this.distanceValue, (byte) 1, '\u001a', false);
            this.unitText = UiUtils.formatDuration(this.distanceUnit, false, (byte) 2);
        }
    }

    protected final void paint(Graphics g) {
        int totalHeight = 0;
        if (super.beginPaint(g)) {
            // Text lines wrap at width - 48 (width - 18, less 30), and the dividers end at width -
            // 18.
            int maxTextWidth = this.width - 18;
            TextFont f1 = ServerConfig.mediumBoldFont;
            TextFont f2 = ServerConfig.mediumFont;
            int gal;

            // gal is the gap after each block: half of what is left of a third of the height after
            // two caption lines and two text lines. With height 300 and spacings 14 and 12, that
            // is 100 - 52 = 48, so the gap is 24. When nothing is left the gap is 3.
            if ((gal = this.height / 3 - (f1.spacing + f2.spacing << 1)) > 0) {
                gal >>= 1;
            } else {
                gal = 3;
            }

            // First caption and text
            g.setColor(this.textColor);
            
            this.drawText(this.labelTitle, f1, 4, totalHeight);
            totalHeight += f1.spacing;
            
            this.textLines.setString(this.primaryText);
            UiUtils.layoutBuffer(this.textLines, f2, 4, maxTextWidth - 30);
            // layoutText returns the y below the drawn lines, which plus the gap becomes the top
            // of the next block.
            totalHeight = this.layoutText(this.textLines, f2, 15, totalHeight, f2.spacing) + gal;

            // Second caption and text
            this.drawText(this.labelDistance, f1, 4, totalHeight);
            totalHeight += f1.spacing;
            
            this.textLines.setString(this.secondaryValue);
            UiUtils.layoutBuffer(this.textLines, f2, 4, maxTextWidth - 30);
            totalHeight = this.layoutText(this.textLines, f2, 15, totalHeight, f2.spacing) + gal;

            // Sub-divider
            g.setColor(this.foregroundColor);
            // The divider sits one pixel above the next block's top.
            g.drawLine(0, totalHeight - 1, this.width - 18, totalHeight - 1);

            // Formatted distance value
            g.setColor(this.textColor);
            
            // y moves down 3 before the caption and 3 more after it, padding the space below the
            // divider.
            this.drawText(this.labelEta, f1, 4, totalHeight += 3);
            totalHeight += f1.spacing + 3;
            
            // Copying the cached array keeps changes to the layout buffer, such as the hyphen
            // paintNextLine writes in, out of distanceText.
            this.textLines.setCharsCopy(this.distanceText, true);
            UiUtils.layoutBuffer(this.textLines, f2, 1, maxTextWidth - 30);
            totalHeight = this.layoutText(this.textLines, f2, 15, totalHeight, f2.spacing) + gal;

            // Sub-divider
            g.setColor(this.foregroundColor);
            g.drawLine(0, totalHeight - 1, this.width - 18, totalHeight - 1);

            // Formatted unit value
            g.setColor(this.textColor);
            
            this.drawText(this.labelRemaining, f1, 4, totalHeight += 3);
            totalHeight += f1.spacing + 3;
            
            this.textLines.setCharsCopy(this.unitText, true);
            UiUtils.layoutBuffer(this.textLines, f2, 1, maxTextWidth - 30);
            // No gap follows the last block, so totalHeight is the content height given to
            // paintScroll. When beginPaint returns false, paintScroll gets 0.
            totalHeight = this.layoutText(this.textLines, f2, 15, totalHeight, f2.spacing);
        }

        super.paintScroll(g, totalHeight);
    }
}
