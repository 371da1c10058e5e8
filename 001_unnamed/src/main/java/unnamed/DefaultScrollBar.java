package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The default scroll bar: a track in the scroll color with a thumb whose length is the visible
 * share of the content and whose place follows the scroll position.
 */
final class DefaultScrollBar extends ScrollBar {
    private static final int WIDTH = 4;

    private final SizeListener parent;
    private final WidgetModel style;

    DefaultScrollBar(SizeListener parent, WidgetModel style) {
        this.parent = parent;
        this.style = style;
    }

    public final int getBarWidth() {
        return style != null && style.width > 0 ? style.width : WIDTH;
    }

    public final void paint(Graphics g, int x, int y, int width, int height, int position, int range) {
        g.setColor(DisplaySettings.getBackgroundColor());
        g.fillRect(x, y, width, height);
        if (range <= 0 || height <= 0) {
            return;
        }
        if (position < 0) {
            position = 0;
        } else if (position > range) {
            position = range;
        }
        int thumb = height * height / (height + range);
        if (thumb < 4) {
            thumb = Math.min(4, height);
        }
        int top = y + (height - thumb) * position / range;
        g.setColor(DisplaySettings.getScrollColor());
        g.fillRect(x, top, width, thumb);
    }
}
