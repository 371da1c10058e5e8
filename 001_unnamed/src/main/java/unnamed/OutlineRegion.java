package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A link of a page (an a element with an href): its content is laid out in the text flow, and
 * the link can take the focus, which draws an outline round it. title is the link's URL;
 * expanded is set for a link that opens outside the page (target or rel "_blank"), which the
 * browser hands to the application.
 */
public final class OutlineRegion extends BaseItem implements NamedValueSource {

    public final String title;

    public final boolean expanded;

    private boolean selected;

    public OutlineRegion(BaseItem parent, String href, boolean newWindow) {
        super(parent);
        this.title = href;
        this.expanded = newWindow;
    }

    public final void layout(FlowPanel panel) {
        this.x = panel.cursorX;
        this.y = panel.cursorY;
        super.layout(panel);
        this.width = getBoundsWidth();
        this.height = getBoundsHeight();
        panel.add(this);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (selected) {
            g.setColor(this.padY);
            g.drawRect(this.x - 1, this.y - 1, this.width + 2, this.height + 2);
        }
    }

    public final boolean hasName() {
        return false;
    }

    public final boolean hasValue() {
        return title != null && title.length() != 0;
    }

    public final void clear() {
    }

    public final String getName() {
        return "";
    }

    public final String getValue() {
        return title;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final boolean select() {
        selected = true;
        return true;
    }

    public final void deselect() {
        selected = false;
    }

    public final boolean isHidden() {
        return false;
    }
}
