/*
 * Models one marker on a map screen: a centre point in shorts, a size taken from its image (15 by
 * 15 without one), a type that picks how it is drawn, and an optional action. setImage and
 * setPosition set up the marker and move state from 0 to 1. paint culls it against a clip size and
 * draws it, and containsPoint hit-tests against state and position. resolveLocation and setTarget
 * replace the action with a type-11 MapPlace that carries a rank and a value. For visible pins,
 * resolveLocation takes these from the owner's map renderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Map marker drawn at a position, with an optional image and an action
// returned when it is pressed. A state of 0 means the marker is not placed
// and ignores hit tests.
public final class MapPin {
    /**
     * In paint with no image, type 0 draws a cross and other types draw a filled square whose
     * colour depends on the low two bits. With an image, types 2 and 4 offset it. Type 3 with
     * state 2 also gets a question mark.
     */
    byte type;
    /**
     * 0 means not placed: containsPoint then misses. setImage and setPosition set 1. Value 2 is
     * only read, in paint, and never assigned in this class.
     */
    public byte state;
    /**
     * x and y are the centre; paint and resolveLocation get the top-left corner by subtracting
     * half the width and height.
     */
    short x;
    short y;
    short width;
    short height;
    Image image;
    AbstractPlace action;
    private final MapScreen owner;

    MapPin(final MapScreen macroscreen, final int spriteType) {
        this.owner = macroscreen;
        type = (byte) spriteType;
        state = 0;
    }

    /**
     * State becomes 0 when inactive is true or action is null, otherwise 1. For example, an image
     * with a null action gives a pin that paints but never hits.
     */
    final void setImage(final int index, final Image image, final AbstractPlace action, final boolean inactive) {
        this.image = image;
        this.action = action;
        if (this.image == null) {
            width = 15;
            height = 15;
        } else {
            width = (short) this.image.getWidth();
            height = (short) this.image.getHeight();
        }
        state = (inactive || this.action == null) ? 0 : ((byte) 1);
    }

    final void paint(final Graphics graphics, final int offsetX, final int offsetY, final int clipWidth, final int clipHeight) {
        // Example: x = 100 and width = 15 give left = 100 - 7 = 93.
        final int left = x - (width >> 1);
        final int top = y - (height >> 1);
        // A pin is skipped only when it lies fully off-screen. The right and bottom limits allow
        // one extra pin size past the clip, so with clipWidth 240 and width 15, left values up to
        // 254 still draw.
        if (left >= clipWidth + width || left + width <= 0) {
            return;
        }
        if (top >= clipHeight + height || top + height <= 0) {
            return;
        }
        final int drawX = left + offsetX;
        final int drawY = top + offsetY;
        if (image == null) {
            if (type == 0) {
                // No image: draw a thick cross.
                graphics.setColor(4474026);
                // Each diagonal is drawn three times, one pixel apart horizontally, which makes
                // the cross three pixels thick. It spans width + 1 by height + 1 pixels, starting
                // one pixel right of and one above the corner.
                final int x1 = drawX + 1;
                final int y1 = drawY - 1;
                final int x2 = x1 + width;
                final int y2 = y1 + height;
                graphics.drawLine(x1, y1, x2, y2);
                graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
                graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
                graphics.drawLine(x1, y2, x2, y1);
                graphics.drawLine(x1 + 1, y2, x2 + 1, y1);
                graphics.drawLine(x1 - 1, y2, x2 - 1, y1);
            } else {
                int color = 250;
                // Type 3 (low bits 11) gets the first colour; other types with bit 2 set, such as
                // 2 or 6, get the second; the rest keep 250.
                if ((type & 0x3) == 0x3) {
                    color = 16384000;
                } else if ((type & 0x2) == 0x2) {
                    color = 64000;
                }
                graphics.setColor(color);
                graphics.fillRect(drawX, drawY, width, height);
            }
        } else {
            int imageX = drawX;
            final int imageY = drawY;
            switch (type) {
                case 4:
                case 2: {
                    // The image's top-left moves right by half the width minus 2 and up by half
                    // the height minus 2. For example width 20 and height 10 move it 8 right and 3
                    // up.
                    imageX = drawX + ((width >> 1) - 2);
                    graphics.drawImage(image, imageX, imageY - ((height >> 1) - 2), 0);
                    break;
                }
                default: {
                    graphics.drawImage(image, imageX, imageY, 0);
                    break;
                }
            }
        }
        if (type == 3 && state == 2) {
            graphics.setColor(0);
            ServerConfig.smallFont.drawChar('?', graphics, x + offsetX, y + offsetY, 33);
        }
    }

    /**
     * Uses the same visibility test as paint. For a visible pin it replaces action with a type-11
     * MapPlace whose rank and value are the renderer's resultY and resultX, read right after the
     * containsPoint call. Otherwise it returns the current action, which is null after
     * setPosition.
     */
    final AbstractPlace resolveLocation(final int clipWidth, final int clipHeight) {
        final int left = x - (width >> 1);
        final int top = y - (height >> 1);
        if (left < clipWidth + width && left + width > 0 && top < clipHeight + height && top + height > 0) {
            owner.mapRenderer.containsPoint(x, y);
            action = new MapPlace((byte) 11);
            action.itemRank = owner.mapRenderer.resultY;
            action.itemValue = owner.mapRenderer.resultX;
        }
        return action;
    }

    /**
     * Only state 0 is raised to 1; other states, such as 2, are kept. The action is cleared, so a
     * later resolveLocation on an off-screen pin returns null.
     */
    final void setPosition(final int newX, final int newY, final boolean flag) {
        action = null;
        x = (short) newX;
        y = (short) newY;
        if (state == 0) {
            state = 1;
        }
        action = null;
    }

    /**
     * Sets the target without the visibility check or renderer lookup that resolveLocation uses.
     */
    public final void setTarget(final int rank, final int value) {
        action = new MapPlace((byte) 11);
        action.itemRank = rank;
        action.itemValue = value;
    }

    /**
     * The test is a square of side 2 * radius around the centre, edges included, and ignores the
     * pin's size. For x = 50 and radius 5, px from 45 to 55 hits. Pins with state 0 never hit.
     */
    final boolean containsPoint(final int px, final int py, final int radius) {
        if (state == 0) {
            return false;
        }
        final int minX = x - radius;
        final int maxX = x + radius;
        final int minY = y - radius;
        final int maxY = y + radius;
        return px >= minX && px <= maxX && py >= minY && py <= maxY;
    }
}
