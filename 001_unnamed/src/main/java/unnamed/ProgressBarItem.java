package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The busy indicator of the request wait screen: an animated progress bar (progressBar) that
 * sweeps while the request runs, between start and stop.
 */
public final class ProgressBarItem extends Item {
    public final ProgressBar progressBar = new ProgressBar(true);

    /** When set, the bar is two thirds of the width and centred; otherwise it fills the width. */
    public boolean centered;

    public ProgressBarItem(Command command, WidgetModel model) {
        super(command, model);
        focusable = false;
    }

    protected final void paintContent(Graphics g, int width, boolean hasFocus) {
        int barWidth = getWidth(width);
        int x = this.x + (width - barWidth) / 2;
        progressBar.paintBar(g, x, this.y, barWidth, progressBar.getBarHeight());
    }

    public final int getWidth(int maxSize) {
        return centered ? maxSize * 2 / 3 : maxSize;
    }

    public final int getHeight(int maxSize) {
        return progressBar.getBarHeight();
    }

    public final int getItemHeight(int width) {
        return getTopMargin() + getHeight(width) + getBottomMargin();
    }
}
