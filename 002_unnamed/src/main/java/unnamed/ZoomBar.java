package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Zoom bar of the map screen: a column of 13 rows, one per zoom level of the map model, between
 * the '#' and '*' key glyphs. MapScreen sets the geometry (itemY is the bar width, itemGap its
 * height, rowHeight the row height, itemX and rowCount its vertical offset) and paints the bar;
 * this class keeps the chosen row and draws the pointer and the level labels.
 */
public final class ZoomBar {
    // number of zoom rows, the same as the zoom levels of RouteNavigator
    private static final int ROWS = 13;

    public final RouteNavigator owner;
    public final boolean enabled;
    // Set while the bar is shown and must be painted.
    public boolean dirty;
    // chosen row, -1 when nothing is chosen
    public int index;
    // row chosen when the bar was opened
    public int lastIndex;
    public int itemX;
    public int itemY;
    public int itemGap;
    public int itemWidth;
    public int itemHeight;
    public int rowHeight;
    public int rowCount;
    public char[] labelA;
    public char[] labelB;
    public char[] labelC;

    public ZoomBar(RouteNavigator owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
        this.dirty = false;
        this.index = -1;
        this.lastIndex = -1;
    }

    /**
     * Moves the chosen row one up (towards row 0) or down. Returns false when the row is already
     * at that end, so nothing changed.
     */
    public final boolean moveCursor(boolean up) {
        if (index == -1) {
            index = owner.getZoomLevel();
        }
        if (up) {
            if (index <= 0) {
                return false;
            }
            index--;
        } else {
            if (index >= ROWS - 1) {
                return false;
            }
            index++;
        }
        dirty = true;
        return true;
    }

    /**
     * Drops the choice; the bar is no longer painted until it is opened again.
     */
    public final void resetCursor() {
        index = -1;
        lastIndex = -1;
        dirty = false;
    }

    /**
     * Draws a triangle with its tip at x, halfway between top and bottom, pointing left when
     * left is set (to a bar on the left of x), otherwise right.
     */
    public static void drawPointer(Graphics g, int x, int top, int bottom, boolean left) {
        int half = (bottom - top) / 2;
        int mid = top + half;
        if (left) {
            g.fillTriangle(x, mid, x + half, top, x + half, bottom);
        } else {
            g.fillTriangle(x, mid, x - half, top, x - half, bottom);
        }
    }

    /**
     * Draws the label of zoom row 'row' in a framed box to the right of the bar, at the height of
     * that row; the box is inverted when the row is the chosen one.
     */
    public final void drawLabel(Graphics g, int row, char[] label, int chosen) {
        if (label == null) {
            return;
        }
        TextFont font = ServerConfig.smallFont;
        int x = itemY + 2 + rowHeight;
        int y = 15 + rowHeight * row + (rowHeight - itemHeight) / 2;
        boolean selected = row == chosen;
        g.setColor(selected ? 0 : 16777215);
        g.fillRect(x, y, itemWidth, itemHeight);
        g.setColor(0);
        g.drawRect(x, y, itemWidth, itemHeight);
        g.setColor(selected ? 16777215 : 0);
        font.drawChars(label, g, x + 1, y + 1, 20);
    }
}
