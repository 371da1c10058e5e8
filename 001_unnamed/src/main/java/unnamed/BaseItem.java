/*
 * Composite widget that keeps child widgets in a Vector and passes paint, reset, layout and bounds
 * to each child in insertion order. It also shifts its whole subtree sideways, measures its extent
 * from the children's right and bottom edges, and changes its font's style or size while keeping
 * the face.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BaseItem extends Widget {

    protected Vector children;

    public BaseItem(BaseItem copySource) {
        super(copySource);
        this.children = new Vector();
    }

    public void paint(Graphics g) {
        Enumeration e = this.children.elements();
        while (e.hasMoreElements()) {
            Widget child = (Widget) e.nextElement();
            // Children that report themselves hidden through NamedValueSource are skipped only
            // when painting; they still take part in reset, layout and bounds.
            if (child instanceof NamedValueSource && ((NamedValueSource) child).isHidden()) {
                continue;
            }
            child.paint(g);
        }
    }

    public void reset() {
        super.reset();
        for (int i = 0; i < this.children.size(); ++i) {
            ((Widget) this.children.elementAt(i)).reset();
        }
    }

    public void layout(FlowPanel ctx) {
        for (int i = 0; i < this.children.size(); ++i) {
            ((Widget) this.children.elementAt(i)).layout(ctx);
        }
    }

    public void setBounds(int x, int y, int w, int h) {
        // Every child receives the same rectangle as this item, not a share of it.
        super.setBounds(x, y, w, h);

        for (int i = 0; i < this.children.size(); ++i) {
            ((Widget) this.children.elementAt(i)).setBounds(x, y, w, h);
        }
    }

    public final int childCount() {
        return this.children.size();
    }

    /**
     * Returns the live Vector, so changes made through it alter this item's children directly.
     */
    public final Vector getChildren() {
        return this.children;
    }

    public void addChild(Object child) {
        this.children.addElement(child);
    }

    /**
     * Shifts only x. Nested BaseItem children recurse so their own children move too, while leaf
     * widgets move through setX.
     */
    public final void moveBy(int delta) {
        this.x += delta;

        for (int i = 0; i < this.children.size(); ++i) {
            Widget child = (Widget) this.children.elementAt(i);
            if (child instanceof BaseItem) {
                ((BaseItem) child).moveBy(delta);
            } else {
                child.setX(child.getX() + delta);
            }
        }
    }

    /**
     * Picks the child whose right edge (x + width) is largest, keeping the earlier child on a tie,
     * and measures from this item's x to that edge. With this item at x 10 and children spanning
     * 10..40 and 20..60 the width is 50; with no children it is 0.
     */
    public final int getBoundsWidth() {
        int width = 0;

        if (this.children.size() > 0) {
            Widget rightmost = (Widget) this.children.elementAt(0);
            Widget other = null;

            for (int i = 1; i < this.children.size(); ++i) {
                other = (Widget) this.children.elementAt(i);
                if ((rightmost.getX() + rightmost.getBoundsWidth()) < (other.getX() + other.getBoundsWidth())) {
                    rightmost = other;
                }
            }

            return rightmost.getX() - this.getX() + rightmost.getBoundsWidth();
        }
        return width;
    }

    public final int getBoundsHeight() {
        int height = 0;

        if (this.children.size() > 0) {
            Widget child = null;
            // Starting the maximum at this item's own y keeps the result at zero or above even
            // when every child ends higher up; y 100 with child bottoms 130 and 150 gives 50.
            int max = this.getY();

            for (int i = 0; i < this.children.size(); ++i) {
                child = (Widget) this.children.elementAt(i);
                int h = child.getY() + child.getBoundsHeight();
                if (h > max) {
                    max = h;
                }
            }

            return max - this.getY();
        }
        return height;
    }

    public final void addFontStyle(int style) {
        // ORs the new style bits into the current ones, so styles build up and cannot be removed
        // here.
        this.font = Font.getFont(this.font.getFace(), this.font.getStyle() | style, this.font.getSize());
    }

    /**
     * The width this item takes in its row (a table cell or row).
     */
    public final int getSize() {
        return this.width;
    }

    /**
     * Widens (or narrows) the item to the given width.
     */
    public final void setSize(int size) {
        this.width = size;
    }

    /**
     * Shifts the item and its content sideways by the given amount.
     */
    public final void setOffset(int offset) {
        moveBy(offset);
    }

    public final void setFontSize(int size) {
        this.font = Font.getFont(this.font.getFace(), this.font.getStyle(), size);
    }
}
