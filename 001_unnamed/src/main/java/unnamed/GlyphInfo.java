/*
 * Glyph position with two flags that the constructor derives from a packed flags value.
 */
package unnamed;

public final class GlyphInfo {
    private int x;
    protected int width;
    private int y;
    protected int height;
    private boolean isLink;
    private boolean isSolid;

    public final int getX() {
        return x;
    }

    public final int getWidth() {
        return width;
    }

    public final int getY() {
        return y;
    }

    public final int getHeight() {
        return height;
    }

    public final boolean isLink() {
        return isLink;
    }
    public final boolean isSolid() {
        return isSolid;
    }

    protected GlyphInfo(int x, int y, int flags, String media, int type) {

        boolean isDynamic = false;

        this.x = x;
        this.y = y;
        // Solid when bits 13 to 15 of flags are all clear.
        isSolid = (flags & 0xe000) == 0;
        // Bits 5 to 9 form kind. Flags 0x0140 give kind 10, and kinds 10 through 12 set isLink.
        int kind = (flags & 0x03e0) >> 5;
        if (kind >= 0x000a && kind <= 0x000c) {
            isDynamic = true;
        }
        this.isLink = isDynamic;
    }

}
