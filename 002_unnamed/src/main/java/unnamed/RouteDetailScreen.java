/*
 * Scrollable screen that shows the parent DeckController's pageName as wrapped medium-font text,
 * titled with its lastError. onShow lays the text out and adds commands, paint draws it, and
 * onHide resets scrolling and commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RouteDetailScreen extends ScrollBar {
    private TextLayout detailView = null;
    private DeckController routeData;

    public RouteDetailScreen(int id, BaseItem parent) {
        super(id, ((DeckController) parent).lastError);
        this.routeData = (DeckController) parent;
    }

    protected final void paint(Graphics graphics) {
        // 3 is the height handed to paintScroll when beginPaint declines to draw.
        int contentHeight = 3;
        if (super.beginPaint(graphics)) {
            graphics.setColor(textColor);
            int lineSpacing = ServerConfig.mediumFont.spacing - 1;
            contentHeight = super.layoutText(this.detailView, ServerConfig.mediumFont, 6, 3, lineSpacing);
        }

        super.paintScroll(graphics, contentHeight);
    }

    public final void onHide() {
        this.scrollOffset = 0;
        super.removeAllCommands();
        this.detailView = null;
    }

    public final void onShow() {
        super.addStandardCommand(6);
        super.addStandardCommand(0);
        super.setTitle(this.routeData.lastError, -1);
        if (this.detailView == null) {
            // The wrap width is the screen width less 30, so a 240-pixel screen gives 210.
            int textWidth = super.width - 18 - 12;
            // Layout is cached until onHide clears it.
            this.detailView = UiUtils.layoutString(this.routeData.pageName, ServerConfig.mediumFont, 300, textWidth);
        }

    }
}
