/*
 * A fixed 10×10 check box widget that a FlowPanel places at its current cursor and that paints
 * itself as a grey box, with an X when checked. It reports the label as its form name and "true"
 * or "false" as its value. The pressed flag tracks focus separately from checked: select sets it
 * and deselect clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxItem extends Widget implements SelectableItem {
    /**
     * The constructor always overwrites this initial value.
     */
    public boolean checked = true;
    private boolean pressed = false;
    private String label;

    public CheckBoxItem(BaseItem owner, String label, boolean checked) {
        super(owner);
        this.label = label;
        this.checked = checked;
    }

    public final String getValue() {
        return this.checked ? "true" : "false";
    }

    public final String getName() {
        return label;
    }

    public final boolean isSelected() {
        return pressed;
    }

    public final boolean select() {
        pressed = true;
        return pressed;
    }

    public final void deselect() {
        pressed = false;
    }

    public final boolean isHidden() {
        return false;
    }

    public final boolean hasName() {
        return label != null && label.length() != 0;
    }

    /** A check box sends its value only when it is checked. */
    public final boolean hasValue() {
        return checked;
    }

    public final void clear() {
        checked = false;
    }

    /**
     * Places the box 5 px right of and 3 px below the cursor, then advances cursorX by 20 (10 wide
     * plus a 5 px margin on each side), which matches getBoundsWidth. Example: cursorX 40 gives x
     * 45 and a next cursorX of 60.
     */
    public final void layout(FlowPanel fp) {
        this.x = fp.cursorX + 5;
        this.y = fp.cursorY + 3;
        this.width = 10;
        this.height = 10;
        fp.cursorX += width + 5 + 5;
    }

    public final void paint(Graphics g) {
        int x2 = x;
        int y2 = y;
        int w = width;
        int h = height;

        g.setColor(0, 0, 0);
        // Black frame one pixel outside the box; because it spans w+1, it encloses the w×h fill.
        g.drawRect(x2 - 1, y2 - 1, w + 1, h + 1);
        g.setColor(0xd3d3d3);
        g.fillRect(x2 - 0, y2 - 0, w, h);

        // Focus draws an inner and an outer ring in padY; otherwise the inner ring is drawn in the
        // fill grey.
        if (this.pressed) {
            g.setColor(padY);
            g.drawRect(x2 - 0, y2 - 0, w - 0, h - 0);
            g.drawRect(x2 - 1, y2 - 1, w + 2, h + 2);
        } else {
            g.setColor(0xd3d3d3);
            g.drawRect(x2 - 0, y2 - 0, w - 0, h - 0);
        }

        if (this.checked) {
            g.setColor(0, 0, 0);
            // Two diagonals inset 2 px from the corners form the X.
            g.drawLine(x2 + 2, y2 + 2, x2 + w - 2, y2 + h - 2);
            g.drawLine(x2 + w - 2, y2 + 2, x2 + 2, y2 + h - 2);
        }
    }

    public final int getBoundsWidth() {
        return width + 5 + 5;
    }

    public final int getBoundsHeight() {
        return height + 3 + 3;
    }
}
