package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints the background of RouteScreen's turn panel: a fine grid over the panel area and, while
 * the next manoeuvre is within 1000 m (navData.secondary), a bar along the bottom edge that
 * shortens as the manoeuvre comes closer.
 */
final class GridPainter
{
	private static final int CELL = 8;
	private static final int GRID_COLOR = 0x56646A;
	private static final int BAR_COLOR = 0xF6F7F8;

	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final RenderState navData;

	GridPainter(int x, int y, int width, int height, RenderState navData)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.navData = navData;
	}

	final void drawBackground(Graphics g)
	{
		int right = this.x + this.width;
		int bottom = this.y + this.height;
		g.setColor(GRID_COLOR);
		for (int gx = this.x + CELL; gx < right; gx += CELL)
			g.drawLine(gx, this.y, gx, bottom - 1);
		for (int gy = this.y + CELL; gy < bottom; gy += CELL)
			g.drawLine(this.x, gy, right - 1, gy);
		int distance = this.navData.secondary;
		if (distance > 0 && distance <= 1000)
		{
			int bar = this.width * distance / 1000;
			g.setColor(BAR_COLOR);
			g.fillRect(this.x, bottom - 3, bar, 3);
		}
	}
}
