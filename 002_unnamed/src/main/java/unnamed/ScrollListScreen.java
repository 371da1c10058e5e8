/*
 * Shows the handler's text in a centred white panel, with a close button that is passed to
 * layoutList only while model.active. init and setSize derive the same margins. setSize hides the
 * screen while resizing and, if it was showing, reloads the text and redoes the list layout. paint
 * lays out the text only when the TextLayout holds no lines, then draws it vertically centred.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Scroll list screen.
// Multi-line text scroll area with close button.
public final class ScrollListScreen extends Screen {

    private TextLayout items;
    private CommandItem closeButton;
    private int sideMargin;
    private int listWidth;
    private int listBottom;
    private MainHandler model;

    public ScrollListScreen(int screenId, BaseItem owner) {
        super(screenId, ServerConfig.appName);
        model = (MainHandler) owner;
        items = new TextLayout();
        closeButton = new CommandItem((short) 400, 1);
    }

    public final void init() {
        super.init();
        // The margin is 6% of the width plus 8: at width 240 that is 14 + 8 = 22, giving listWidth
        // 196. listBottom sits 39 pixels above the bottom of the screen.
        int margin = 6 * this.width / 100;
        margin += 8;
        this.sideMargin = margin;
        this.listWidth = this.width - margin - margin;
        this.listBottom = this.height - 8;
        this.listBottom -= 31;
    }

    protected final void setSize(int w, int h) {
        boolean wasShowing = false;
        // The screen is hidden while the size changes and re-laid out only if it had been showing.
        if (this.isShowing()) {
            wasShowing = true;
            this.setShowing(false);
        }
        super.setSize(w, h);
        int margin = 6 * this.width / 100;
        margin += 8;
        this.sideMargin = margin;
        this.listWidth = this.width - margin - margin;
        this.listBottom = this.height - 8;
        this.listBottom -= 31;
        if (wasShowing) {
            this.items.setString(model.getText());
            super.layoutList(model.getSign(), this.sideMargin,
                    this.listBottom, this.listWidth,
                    model.active ? closeButton : null, model.getSignType());
        }
    }

    public final void onShow() {
        this.items.setString(model.getText());
        super.layoutList(model.getSign(), this.sideMargin,
                this.listBottom, this.listWidth,
                model.active ? closeButton : null, model.getSignType());
    }

    public final void onCommand(CommandItem item) {
        if (item == closeButton) {
            controller.setDirty(false);
            return;
        }
        super.onCommand(item);
    }

    public final void onShowItem() {
        items.setString(model.getText());
        this.refreshScreen();
    }

    protected final void paint(Graphics g) {
        super.paintBackground(g);
        int topOfList = 8 + super.headerHeight;
        g.setColor(0xFFFFFF);
        g.fillRect(
                6,
                topOfList,
                this.width - 6 - 6,
                this.height - 8 - topOfList);
        g.setColor(0x2B3B41);
        g.drawRect(
                6,
                topOfList,
                (this.width - 6 - 6) - 1,
                (this.height - 8 - topOfList) - 1);
        TextFont font = ServerConfig.mediumFont;
        g.setColor(0x2B3B41);
        int cy = topOfList + 4;
        int textWrap = this.width - 10;
        int textBottom = this.listBottom - 4 - 4;
        // Counts the lines of spacing + 2 that fit between cy and textBottom; when the text fills
        // exactly that many lines, it is moved down half a line.
        int visibleLines = ((textBottom + 1 - cy - 2)
                / (font.spacing + 2));
        if (this.items.count == 0)
            UiUtils.layoutBuffer(this.items, font, visibleLines,
                    textWrap - 10);
        int cx = visibleLines == this.items.count ? font.spacing / 2 : 0;
        if (this.items.rewind()) {
            int y = cx + cy
                    + (textBottom - cy - this.items.count * font.spacing) / 2;
            cx = this.width / 2;
            int avail;
            // The result of paintNextLine drives the loop: a positive value advances a full line,
            // zero a half line, and a negative value ends drawing.
            do {
                avail = this.items.paintNextLine(g, font, cx, y,
                        Graphics.HCENTER | Graphics.TOP);
                y += avail > 0 ? font.spacing : font.spacing >> 1;
            } while (avail >= 0);
        }
    }
}
