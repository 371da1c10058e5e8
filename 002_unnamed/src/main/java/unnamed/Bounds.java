/*
 * Holds an inclusive rectangle given by left, top, right and bottom edges, with width and height
 * derived from them, and paints a styled border around it. The five-argument constructor computes
 * width and height once. setPosition then moves one axis while keeping that size, and paintFrame
 * checks the bits that addFlag ORs into flags before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bounds {

    public short flags = 0;
    public boolean hidden = false;
    public boolean focused = false;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;

    public Bounds(int flags) {
        this.hidden = false;
        this.focused = false;
    }

    public Bounds(int left, int top, int right, int bottom, int unused) {
        this.hidden = false;
        this.focused = false;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Edges are inclusive, so left 10 and right 19 give a width of 10; edges given in reverse
        // order clamp the size to 0 instead of going negative.
        this.width = right - left + 1;
        if (this.width < 0) {
            this.width = 0;
        }
        this.height = bottom - top + 1;
        if (this.height < 0) {
            this.height = 0;
        }
    }

    /**
     * Moves one axis and keeps its stored size: -2 pins the right edge, 0 the left, -12 the bottom
     * and 10 the top, while -1 and -11 center on value. For example, width 10, value 50 and anchor
     * -1 give left 45 and right 55. Any other code leaves the bounds unchanged.
     */
    public final void setPosition(int value, int anchor) {
        switch (anchor) {
            case -2: {
                this.right = value;
                this.left = this.right - this.width + 1;
                break;
            }
            case -12: {
                this.bottom = value;
                this.top = this.bottom - this.height + 1;
                break;
            }
            case 0: {
                this.left = value;
                this.right = this.left + this.width - 1;
                break;
            }
            case 10: {
                this.top = value;
                this.bottom = this.top + this.height - 1;
                break;
            }
            case -1: {
                this.left = value - (this.width >> 1);
                this.right = this.left + this.width;
                break;
            }
            case -11: {
                this.top = value - (this.height >> 1);
                this.bottom = this.top + this.height;
                break;
            }
        }
    }

    public final void addFlag(int f, boolean r) {
        // Bits only accumulate here; nothing in this class clears them.
        this.flags = (short) (this.flags | f);
    }

    public final void paintFrame(Graphics g, boolean f) {
        boolean highlighted = f;
        Bounds bs = this;
        int flags = bs.flags;
        // Bit 2 of flags suppresses the frame entirely.
        if ((flags & 2) != 0) {
            return;
        }
        // highlighted picks border style 1 instead of 0.
        UiUtils.drawBorderStyled(g, bs.left, bs.top, bs.right, bs.bottom,
                4, !highlighted ? 0 : 1, true);
    }
}
