package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FixedSizeBox extends Item {
    private int width;

    private int height;

    public FixedSizeBox(final int width, final int height) {
        super(null, null);
        focusable = false;
        super.setEnabled(false);
        this.width = width;
        this.height = height;
    }

    public final int getHeight(final int mediaWidth) {
        return height;
    }

    public final int getWidth(final int root) {
        return width;
    }

    protected final void paintContent(final Graphics g, final int startY,
            final boolean paintAgressively) {
    }
}
