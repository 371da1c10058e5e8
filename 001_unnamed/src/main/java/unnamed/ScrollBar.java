package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical scroll bar drawn beside scrolled content; ScrollBarProvider creates it.
 */
public abstract class ScrollBar {

    /**
     * @return the width the bar takes from the content
     */
    public abstract int getBarWidth();

    /**
     * Draws the bar into the given rectangle for content scrolled to position, where range is the
     * largest position (the content height less the visible height).
     */
    public abstract void paint(Graphics g, int x, int y, int width, int height, int position, int range);
}
