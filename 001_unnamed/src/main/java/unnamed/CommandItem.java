/*
 * A soft-key bar entry built on SubMenu, created collapsed with the small font and the display's
 * background colour. While it is selectable, it shows the parent model's label and passes keys on
 * to SubMenu. Otherwise it shows its own command's label and consumes no keys.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

final class CommandItem extends SubMenu
{
	public CommandItem(SoftKeyBar parent, Command command, Vector elements)
	{
		super(parent, command, elements, false, 
			  SoftKeyItem.smallFont, DisplaySettings.getBackgroundColor());
		this.setExpanded(false);
	}

	protected final int getTextY(int voff)
	{
		// Centres the text vertically in the bar: with a bar height of 30 and a font height of 16,
		// voff grows by (30 - 16) >> 1 = 7.
		voff += ((getParent().getBarHeight() - getFont().getHeight()) >> 1);
		return voff;
	}

	protected final String getLabel2()
	{
		String labelText = this.isSelectable() ? (getParent().getModel().label) :
			getCommand().getLabel();
		return labelText;
	}

	public final boolean handleKey(int keyCode, CommandListener listener, Canvas canvas)
	{
		if(this.isSelectable())
		{
			return super.handleKey(keyCode, listener, canvas);
		}
		return false;
	}

	protected final void paintBox(Graphics g, int voff, int labelHeight)
	{
		super.paintBox(g, this.getX() + 2, this.getY() - getMinHeight() - 4);
	}
}
