/*
 * Shows a question from a MainHandler: the handler's text in a scrolling view, plus two command
 * buttons labelled from its angle and exitNumber string ids. The first button or fire slot 2 calls
 * onStart on the handler's lane info, and the second button calls onStop. onEnter relabels the
 * buttons and lays the text out again on each entry, and release drops the layout's characters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestionScreen extends ScrollBar {

    private MainHandler parent;
    private TextLayout listView;
    private TextFont font;
    private CommandItem firstButton;
    private CommandItem secondButton;

    public QuestionScreen(int level, BaseItem returnValue) {
        super(level, null);
        this.parent = (MainHandler) returnValue;
    }

    public final void init() {
        super.init();
        // The labels start empty and are filled in onEnter.
        String display = "";
        this.firstButton = new CommandItem(display, 9);
        this.secondButton = new CommandItem(display, -1);
        this.prependItem(this.firstButton);
        this.prependItem(this.secondButton);
        this.font = ServerConfig.mediumFont;
        this.listView = new TextLayout();
    }

    public final void onEnter() {
        super.onEnter();
        // Each entry scrolls back to the top.
        this.scrollOffset = 0;
        this.firstButton.setLabel(StringTable.getString(this.parent.angle));
        this.secondButton.setLabel(StringTable.getString(this.parent.exitNumber));
        this.listView.setString(this.parent.text);
        int viewWidth = this.width - 18 - 12;
        UiUtils.layoutBuffer(this.listView, this.font, 300, viewWidth);
    }

    public final void release() {
        this.listView.setCharsCopy(null, false);
    }

    public final void onShow() {
        super.onShow();
        // Counts the showing in the usage audit (event 15); the audit is optional.
        GameController game = (GameController) this.controller;
        if (game.audit != null) game.audit.record(15);
    }

    protected final void paint(Graphics g) {
        int y = 0;
        if (super.beginPaint(g) && this.listView.rewind()) {
            g.setColor(this.textColor);
            // When reversed, text shorter than the track is centred vertically; 4 lines at spacing
            // 15 give 70 pixels, and a track of 200 starts the text at y 65.
            if (this.parent.reversed) {
                int textHeight;
                if ((textHeight = this.listView.count * this.font.spacing + 10) < this.getTrackLength()) {
                    y = (this.getTrackLength() - textHeight) / 2;
                }
            }
            y = super.layoutText(this.listView, this.font, 6, y, 0, this.parent.reversed);
        }
        super.paintScroll(g, y);
    }

    public final void onCommand(CommandItem button) {
        if (button == this.firstButton) {
            this.parent.getLaneInfo().onStart();
        } else if (button == this.secondButton) {
            this.parent.getLaneInfo().onStop();
        } else super.onCommand(button);
    }

    protected final void onFire(int slot) {
        // Only slot 2 is acted on; other slots do nothing.
        switch (slot) {
            case 2:
                this.parent.getLaneInfo().onStart();
                break;
        }
    }
}
