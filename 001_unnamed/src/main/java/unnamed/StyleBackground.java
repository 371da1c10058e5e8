/*
 * Base for backgrounds that paint a rectangle; the resize and show hooks do nothing by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class StyleBackground
{
	protected int index;

	public StyleBackground()
	{
		index = 0;
	}

	public abstract void paint(int x, int y, int width, int height, Graphics graphics);

	public void onResize(int i, int j)
	{
	}

	public void onShow()
	{
	}
}
