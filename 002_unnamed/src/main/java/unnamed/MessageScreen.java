/*
 * Shows one wrapped text from the owning RouteSelectScreen's current selection, with a heading
 * chosen by screen id: id 208 shows selection.text under string 361, any other id shows
 * selection.value under string 264. onShow copies the text and rewinds scrolling, and paint wraps
 * it anew each time before reporting the height to paintScroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends ScrollBar {
    
    /**
     * Body text to display, separate from the heading passed to setTitle.
     */
    private String title;
    private TextLayout textLayout;
    private RouteSelectScreen owner;
    private TextFont textFont;
    
    
    public MessageScreen(int screenId, BaseItem item) {
        super(screenId, null);
        // item must be a RouteSelectScreen, or the cast throws ClassCastException.
        this.owner = (RouteSelectScreen)item;
    }
    
    
    public final void init() {
        super.init();
        this.textLayout = new TextLayout();
        this.title = "";
        this.textFont = ServerConfig.largeBoldFont;
        this.addStandardCommand(6);
        String text;
        if(this.id == 208) {
            text = StringTable.getString(361);
        } else {
            text = StringTable.getString(264);
        }
        
        this.setTitle(text, -1);
    }
    
    
    public final void onShow() {
        super.onShow();
        MessageScreen self = this;
        // Each showing starts scrolled to the top.
        self.scrollOffset = 0;
        if(this.id == 208) {
            String text = this.owner.selection.text;
            MessageScreen self2 = this;
            this.title = text;
        } else {
            String subtitle = this.owner.selection.value;
            MessageScreen self2 = this;
            this.title = subtitle;
        }
    }
    
    
    protected final void paint(Graphics graphics) {
        int y = 6;
        if(super.beginPaint(graphics)) {
            MessageScreen self = this;
            // Wrap width is the width minus margins (18 + 12 + 2); the layout is rebuilt on every
            // paint.
            int textWidth = this.width - 18 - 12 - 2;
            graphics.setColor(this.textColor);
            this.textLayout = UiUtils.layoutString(this.title, this.textFont, 300, textWidth);
            // layoutText returns the y below the last line; if beginPaint declines, y stays 6 and
            // paintScroll still gets 6 plus one line spacing.
            y = this.layoutText(this.textLayout, this.textFont, 6, 6, this.textFont.spacing);
        }
        
        super.paintScroll(graphics, y + this.textFont.spacing);
    }
    
}
