package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class SoftKeyItem {

    // Default font: plain, medium
    static final Font defaultFont = Font.getFont(Font.getDefaultFont().getFace(), 0, Font.SIZE_MEDIUM);

    // Font for centered mode: plain, medium
    static final Font smallFont = Font.getFont(Font.getDefaultFont().getFace(), 0, Font.SIZE_MEDIUM);

    // Bold, medium
    private static Font boldFont = Font.getFont(Font.getDefaultFont().getFace(), 1, Font.SIZE_MEDIUM);

    // Bold, small
    static final Font titleFont = Font.getFont(Font.getDefaultFont().getFace(), 1, Font.SIZE_SMALL);

    // Parent SoftKeyBar
    private SoftKeyBar parent;

    // Bound Command reference
    private Command command;

    // Font
    private Font font;

    // State flags
    private boolean focused;    // Selected/highlighted
    private boolean active;     // Command is active
    private boolean borderVisible = true;  // Draw border when focused

    // Position and dimensions
    private int x;
    private int y;
    private int padding = 0;     // Extra horizontal text padding
    private int width;
    private int color;

    // Centered layout mode
    private boolean centered = false;
    private int alignment = -1; // text alignment (0=center, 1=left, 2=right)

    // Cached label string
    private String label;

    public SoftKeyItem(SoftKeyBar parent, Command command) {
        this(parent, command, defaultFont, DisplaySettings.getTextStyle());
    }

    // Enable centered layout mode (no border)
    public final void setCentered(boolean value) {
        centered = value;
        if (centered) {
            font = smallFont;
            color = DisplaySettings.getBackgroundColor();
            borderVisible = false;
        } else {
            font = defaultFont;
            color = DisplaySettings.getBackgroundColor();
            borderVisible = true;
        }
    }

    // Set text alignment for centered mode (0=center, 1=left, 2=right)
    public final void setAlignment(int align) {
        alignment = align;
    }

    // Internal constructor
    protected SoftKeyItem(SoftKeyBar parent, Command command, Font font, int textStyle) {
        this.parent = parent;
        this.setCommand(command);
        this.font = font;
        this.color = textStyle;
        this.active = true;
    }

    // Replace bound command
    public final void setCommand(Command cmd) {
        this.command = cmd;
        this.label = null;
    }

    // Deactivate this item
    protected final void deactivate(boolean value) {
        this.active = false;
    }

    // Check if active
    protected final boolean isActive() {
        return this.active;
    }

    // Set position on canvas. In centered mode, adjusts so x is center.
    public final void setPosition(int newX, int newY) {
        if (centered) {
            this.x = newX - (this.width >> 1);
            this.y = newY;
        } else {
            this.x = newX;
            this.y = newY;
        }
    }

    // Set extra horizontal text padding
    public final void setPadding(int px) {
        this.padding = px;
    }

    // Get bound command
    public final Command getCommand() {
        return this.command;
    }

    // Set the selection highlight
    public void setFocused(boolean value) {
        this.focused = value;
    }

    // Check if this item has the selection highlight
    public final boolean isFocused() {
        return this.focused;
    }

    // Get display label string, populating cache lazily; truncated to the width in centered mode
    protected String getLabel2() {
        if (command != null) {
            if (this.label == null) {
                this.label = command.getLabel();
            }
            if (centered && font.stringWidth(this.label) > width) {
                this.label = CanvasHelper.getInstance().truncateText(this.label, width, font);
            }
            return this.label;
        }
        return "";
    }

    // Measure text width of the label
    public final int getLabelWidth() {
        return font.stringWidth(getLabel2());
    }

    // Handle pointer press. Focuses the item and returns true if it was hit.
    public boolean handlePress(int px, int py) {
        if (px >= x && px <= x + width && py >= y && py <= y + getHeight2()) {
            focused = true;
            return true;
        }
        focused = isSelectable();
        return false;
    }

    public boolean handlePointerMove(int px, int py) {
        if (px >= x && px <= x + width && py >= y && py <= y + getHeight2()) {
            focused = true;
            return true;
        }
        focused = isSelectable();
        return false;
    }

    public boolean handlePointerClick(int px, int py, CommandListener listener, Canvas canvas) {
        if (px >= x && px <= x + width && py >= y && py <= y + getHeight2()) {
            focused = true;
            fire(listener, canvas);
            notifyParent();
            return true;
        }
        focused = isSelectable();
        return false;
    }

    protected void notifyParent() {
        parent.refreshMore();
    }

    public boolean handleKey(int keyCode, CommandListener listener, Canvas canvas) {
        int action = canvas.getGameAction(keyCode);
        if (focused && (SoftKeyBar.isActionKey(keyCode) || action == 8)) {
            fire(listener, canvas);
            return true;
        }
        return false;
    }

    // Whether this item can be focused (false = static label)
    public boolean isSelectable() {
        return false;
    }

    // Hook for subclasses; does nothing here
    public void onHide() {
    }

    // Hook for subclasses; does nothing here
    public void onUpdate() {
    }

    // Hook for subclasses; does nothing here
    public void onDrag(int pointerX, int pointerY) {
    }

    // Fire the bound command event.
    public boolean fire(CommandListener listener, Canvas canvas) {
        listener.commandAction(command, canvas);
        return true;
    }

    protected final SoftKeyBar getParent() {
        return parent;
    }

    protected final void paint(Graphics g) {
        paintAt(g, centered ? x + (width >> 1) : x, y);
    }

    protected void paintAt(Graphics g, int px, int py) {
        paintLabel(g, px, py, getLabel2());
    }

    // Paint this item at the given position with the given label text
    protected final void paintLabel(Graphics g, int px, int py, String text) {
        setPosition(px, py);
        int lx = x;
        int ly = y;
        int tx = lx;
        if (centered) {
            switch (alignment) {
                case 0: // center — middle of the item
                    tx = lx + (width >> 1);
                    break;
                case 1: // left — at items left edge + 2
                    tx = lx + 2;
                    break;
                case 2: // right — at items right edge - 2
                    tx = lx + width - 2;
                    break;
            }
        } else {
            tx = lx + 2 + padding;
        }
        int ty = getTextY(ly);
        int bg = color;

        // Paint highlight background when focused
        if (!centered && focused && borderVisible) {
            g.setColor(DisplaySettings.getLinkColor());
            g.fillRect(lx, ly, width - 3, getHeight2());
            g.setColor(DisplaySettings.getVisitedColor());
            g.drawRect(lx, ly, width - 3, getHeight2());
            bg = CanvasHelper.invertColor(bg);
        }

        // Set font and paint label text
        g.setFont(font);
        int anchor = Graphics.LEFT | Graphics.TOP;
        switch (alignment) {
            case 0: anchor = Graphics.HCENTER | Graphics.TOP; break;
            case 1: anchor = Graphics.LEFT | Graphics.TOP; break;
            case 2: anchor = Graphics.RIGHT | Graphics.TOP; break;
        }
        if (alignment == 0) {
            g.setFont(boldFont);
        }
        g.setColor(bg);
        if (text != null) {
            g.drawString(text, tx, ty, anchor);
        }
    }

    protected int getTextY(int ly) {
        return centered
            ? (ly + ((parent.getBarHeight() - font.getHeight()) >> 1))
            : (ly + ((getHeight2() - font.getHeight()) >> 1));
    }

    // Disable border drawing
    protected final void hideBorder(boolean value) {
        this.borderVisible = false;
    }

    // Whether border should be drawn
    protected final boolean isBorderVisible() {
        return this.borderVisible;
    }

    // Override in subclasses to paint additional content
    protected void paintExtra(Graphics g) {
    }

    // Get text font
    protected final Font getFont() {
        return font;
    }

    // Get text color
    protected final int getPadding() {
        return color;
    }

    // Get x position
    protected final int getX() {
        return x;
    }

    // Get y position
    protected final int getY() {
        return y;
    }

    // Set width and invalidate label cache
    protected final void setWidth(int width) {
        this.width = width;
        this.label = null;
    }

    // Get width
    protected final int getWidth() {
        return width;
    }

    // Get height. In centered mode, fills parent bar. Otherwise: text height + vertical padding.
    protected int getHeight2() {
        if (centered) {
            return parent.getBarHeight();
        }
        int h = font.getHeight() + 2;
        if (parent.getCanvas().hasPointerEvents()) {
            h += 10;
        }
        return h;
    }

    protected int getMinHeight() {
        return 0;
    }
}
