/*
 * Shows the current route list item of a DirectionsSession: its short name laid out as text at the
 * top, and below it up to four icons drawn from right to left, each chosen by one bit of the
 * item's subtype. onShow builds the text layout and loads the icons, and paint draws them and
 * passes the final y to paintScroll. init has to run before onShow, because onShow writes into the
 * icon array that init allocates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconInfoScreen extends ScrollBar {

    private DirectionsSession game;
    private Image[] icons;
    private TextLayout description;
    private byte iconMask;

    public IconInfoScreen(int level, BaseItem owner) {
        super(level, StringTable.getString(193));
        this.game = (DirectionsSession) owner;
    }

    public final void init() {
        super.init();
        this.description = null;
        // Every slot is null until onShow fills the ones whose bit is set.
        this.icons = new Image[4];
        this.addStandardCommand(6);
    }

    protected final void paint(Graphics g) {
        TextFont font = ServerConfig.mediumFont;
        // Lines are drawn one pixel closer together than the font's own spacing.
        int lineHeight = font.spacing - 1;
        int y = 6;
        if (super.beginPaint(g)) {
            if (this.description != null && this.description.rewind()) {
                g.setColor(this.textColor);
                y = super.layoutText(this.description, font, 6, 6, lineHeight);
            }
            int x = this.width - 24;
            y += 6;
            // Icons start no higher than two thirds down the screen; with height 300 they begin at
            // y 200 or lower.
            if (y < 2 * (this.height / 3)) y = 2 * (this.height / 3);
            if (this.icons != null) {
                for (int i = 0; i < this.icons.length; i++) {
                    if (this.icons[i] != null) {
                        // Anchor 24 is Graphics.RIGHT | TOP, so x is the icon's right edge and
                        // each row fills leftward from width - 24.
                        g.drawImage(this.icons[i], x, y, 24);
                        // Moves left past this icon plus a 6-pixel gap.
                        x -= this.icons[i].getWidth() + 6;
                    }
                    // Starts a new row when the next icon would cross the left margin; the step
                    // down uses the current icon's height, or the next icon's when the current slot is empty.
                    if (i + 1 < this.icons.length && this.icons[i + 1] != null && x + this.icons[i + 1].getWidth() < 6) {
                        y += (this.icons[i] != null ? this.icons[i] : this.icons[i + 1]).getHeight() + 6;
                        x = this.width - 24;
                    }
                }
            }
        }
        super.paintScroll(g, y);
    }

    public final void onShow() {
        super.onShow();
        RouteData listItem = this.game.currentList;
        this.iconMask = listItem.subtype;
        String text = listItem.shortName;
        TextFont titleFont = ServerConfig.mediumFont;
        int titleX = 20;
        // The text starts at x 20 and is given the width minus 30 pixels.
        int titleWidth = this.width - 18 - 12;
        this.description = UiUtils.layoutString(text, titleFont, titleX, titleWidth);
        // Bits 1, 2, 4 and 8 of the mask pick slots 0 to 3; a slot whose bit is clear keeps what
        // it already held.
        if ((this.iconMask & 1) > 0) {
            this.icons[0] = ((GameController) this.controller).getImage2(80);
        }
        if ((this.iconMask & 2) > 0) {
            this.icons[1] = ((GameController) this.controller).getImage2(103);
        }
        if ((this.iconMask & 4) > 0) {
            this.icons[2] = ((GameController) this.controller).getImage2(141);
        }
        if ((this.iconMask & 8) > 0) {
            this.icons[3] = ((GameController) this.controller).getImage2(102);
        }
    }
}
