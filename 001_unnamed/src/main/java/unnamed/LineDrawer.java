/*
 * Draws a line of given pixel thickness: a plain line for thickness 1, or a rectangle built from
 * two filled triangles for more. Thickness 0 or less draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineDrawer
{
	public static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int thickness)
	{
		if(thickness == 1)
			g.drawLine(x1, y1, x2, y2);
		else
		if(thickness > 1)
		{
			int dx = x2 - x1;
			int dy = y2 - y1;
			double lineLength = Math.sqrt(dx * dx + dy * dy);
			// Offsets are half the thickness along the normal (-dy, dx). For (0,0)-(10,0) at
			// thickness 4, offsetY is 2, giving corners at y=2 and y=-2.
			double factor = (double)thickness / (lineLength * 2D);
			double offsetX = -(factor * (double)dy);
			double offsetY = factor * (double)dx;
			// Adds 0.5 away from zero so the int cast rounds to nearest.
			offsetX += offsetX <= 0D ? -0.5D : 0.5D;
			offsetY += offsetY <= 0D ? -0.5D : 0.5D;
			int intOffsetX = (int)offsetX;
			int intOffsetY = (int)offsetY;
			int xa = x1 + intOffsetX;
			int ya = y1 + intOffsetY;
			int xb = x1 - intOffsetX;
			int yb = y1 - intOffsetY;
			int xc = x2 - intOffsetX;
			int yc = y2 - intOffsetY;
			int xd = x2 + intOffsetX;
			int yd = y2 + intOffsetY;
			GraphicsPainter.fillClippedTriangle(g, xa, ya, xb, yb, xc, yc);
			GraphicsPainter.fillClippedTriangle(g, xa, ya, xc, yc, xd, yd);
		}
	}
}
