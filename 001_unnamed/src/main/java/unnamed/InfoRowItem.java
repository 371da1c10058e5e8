/*
 * Labels come from RouteProgressScreen.resources once, at construction. The values are read from
 * the owner's timeText, durationText and numberText on every paint, so a repaint shows their
 * current text. The value column starts just right of the widest value, and each label is
 * shortened to fit the space left of it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

// List item showing three labelled values in two columns.
final class InfoRowItem extends ListItem
{
	private String topLabel;
	private String middleLabel;
	private String bottomLabel;
	
	private final RouteProgressScreen owner;

	public InfoRowItem(RouteProgressScreen owner, Command cmd, String label, WidgetModel attrs)
	{
		super(null, label, null);
		this.owner = owner;
		
		super.setColors(16579839, 12440544);
		super.setTextColor(DisplaySettings.getBorderColor());
		
		topLabel = RouteProgressScreen.resources.get((short)537);
		middleLabel = RouteProgressScreen.resources.get((short)469);
		bottomLabel = RouteProgressScreen.resources.get((short)495);
	}

	protected final int getContentHeight()
    {
        // 2 pixels of top padding, three text rows and 2 pixels of bottom padding.
        return 2 + font.getHeight() * 3 + 2;
    }
    
	protected final void paintContent(Graphics g, int itemWidth)
	{
		int w1 = font.stringWidth(owner.timeText);
		
		if(font.stringWidth(owner.durationText) > w1)
			w1 = font.stringWidth(owner.durationText);
		
		if(font.stringWidth(owner.numberText) > w1)
			w1 = font.stringWidth(owner.numberText);
		
		int kw = w1;
		// Example: itemWidth 176 and a widest value of 40 give vx 134 and maxKeyW 128. A label
		// drawn from x 4 then ends by x 132, 2 pixels before the values.
		int vx = itemWidth - kw - 2;
		int maxKeyW = vx - 4 - 2;
		
		int w11 = font.stringWidth(topLabel);
		
		if(w11 > maxKeyW)
			topLabel = CanvasHelper.getInstance().truncateText(topLabel, maxKeyW, font);

		int w22 = font.stringWidth(middleLabel);
		
		if(w22 > maxKeyW)
			middleLabel = CanvasHelper.getInstance().truncateText(middleLabel, maxKeyW, font);

		int w33 = font.stringWidth(bottomLabel);
		
		if(w33 > maxKeyW)
			bottomLabel = CanvasHelper.getInstance().truncateText(bottomLabel, maxKeyW, font);
	
		int state = 0;
		
		// Text colour is the style's state value, or 0 when there is no style.
		if(getStyle() != null)
		{
			state = getStyle().state;
		}
		
		g.setColor(state);
		g.setFont(font);
		
		int y = 2;

		// 20 is Graphics.TOP | LEFT, so each y is the top of its row.
		int baselineOut = 20;
		
		g.drawString(topLabel, 4, y, baselineOut);
		g.drawString(owner.timeText, vx, y, baselineOut);

		y += font.getHeight();
		g.drawString(middleLabel, 4, y, baselineOut);
		g.drawString(owner.durationText, vx, y, baselineOut);

		y += font.getHeight();
		g.drawString(bottomLabel, 4, y, baselineOut);
		g.drawString(owner.numberText, vx, y, baselineOut);
	}
}
