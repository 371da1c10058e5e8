package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Generic element on the screen.
 */
public abstract class Widget
{
	/**
	 * Draws this component.
	 */
	public abstract void paint(Graphics g);

	/**
	 * Calculates the metrics of this component for the given panel.
	 */
	public abstract void layout(FlowPanel panel);

	/**
	 * x-coordinate of this Widget.
	 */
	protected int x = 0;

	/**
	 * y-coordinate of this Widget.
	 */
	protected int y = 0;

	/**
	 * Width of the component.
	 */
	protected int width = 0;

	/**
	 * Height of the component.
	 */
	protected int height = 0;

	protected int borderLeft = 0;

	/**
	 * Color of the component, 0RGB.
	 */
	protected int color = 0xFFFFFF;

	public int padX = 0;

	public int padY = 0;

	/**
	 * Font used to render text for this component.
	 */
	protected Font font;

	public int padding = 0;

	/**
	 * Horizontal alignment of the content (0 left, 1 centre, 2 right), from the page's markup.
	 */
	public int align = 0;

	/**
	 * When set, the next refresh resets the component.
	 */
	public boolean dirty;

	private BaseItem style;

	/**
	 * Creates a new instance of Widget.
	 */
	public Widget(BaseItem style)
	{
		if(style != null)
		{
			this.borderLeft = style.borderLeft;
			this.color = style.color;
			this.font = style.font;
			this.padX = style.padX;
			this.padY = style.padY;
		}
		this.style = style;
	}

	/**
	 * Gets the y-coordinate of this Widget.
	 *
	 * @return    y-coordinate
	 */
	public final int getY()
	{
		return y;
	}

	/**
	 * Gets the x-coordinate of this component.
	 *
	 * @return    x-coordinate
	 */
	public final int getX()
	{
		return x;
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getWidth()
	{
		return width;
	}

	public int getBoundsWidth()
	{
		return width;
	}

	public int getBoundsHeight()
	{
		return height;
	}

	public final void setX(int x)
	{
		this.x = x;
	}

	public final void setWidth(int width)
	{
		this.width = width;
	}

	public final int getColor()
	{
		return this.color;
	}

	public final void setColor(int color)
	{
		this.color = color;
	}

	public final int getBorderLeft()
	{
		return borderLeft;
	}

	public final void setBorderLeft(int borderLeft)
	{
		this.borderLeft = borderLeft;
	}

	public final void setFont(final Font font)
	{
		this.font = font;
	}

	public void setBounds(int left, int top, int width, int height)
	{
		this.borderLeft = left;
		this.color = top;
		this.padX = width;
		this.padY = height;
	}

	public void reset()
	{
		dirty = false;
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}

	protected void refreshIfDirty()
	{
		if(dirty)
		{
			reset();
			if(this.style != null)
			{
				style.refreshIfDirty();
			}
		}
	}

	/**
	 * Convenience method for determining if the point represented by the
	 * given coordinates is contained within this component.
	 *
	 * @param x    x-coordinate in pixels
	 * @param y    y-coordinate in pixels
	 * @return     true if point is within this component
	 */
	public final boolean contains(final int x, final int y)
	{
		boolean b = false;
		if(this.x <= x && x <= (this.x + this.width) && 
		   this.y <= y && y <= (this.y + this.height))
		{
			b = true;
		}
		return b;
	}
}
