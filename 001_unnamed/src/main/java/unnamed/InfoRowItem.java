package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

// List item showing three labelled values in two columns.
final class InfoRowItem extends ListItem
{
	private String topLabel;
	private String middleLabel;
	private String bottomLabel;
	
	private final SettingsScreen2 owner;

	public InfoRowItem(SettingsScreen2 owner, Command cmd, String label, WidgetModel attrs)
	{
		super(null, label, null);
		this.owner = owner;
		
		super.setColors(16579839, 12440544);
		super.setBackgroundColor(DisplaySettings.getBorderColor());
		
		topLabel = SettingsScreen2.getKeyStrings().get((short)537);
		middleLabel = SettingsScreen2.getValueStrings().get((short)469);
		bottomLabel = SettingsScreen2.getAboutStrings().get((short)495);
	}

	protected final int getRowHeight()
    {
        return 2 + font.getHeight() * 3 + 2;
    }
    
	protected final void paintRows(Graphics g, int itemWidth)
	{
		int w1 = font.stringWidth(SettingsScreen2.getTopLeftText(owner));
		
		if(font.stringWidth(SettingsScreen2.getTopRightText(owner)) > w1)
			w1 = font.stringWidth(SettingsScreen2.getTopRightAltText(owner));
		
		if(font.stringWidth(SettingsScreen2.getMidRightText(owner)) > w1)
			w1 = font.stringWidth(SettingsScreen2.getMidRightAltText(owner));
		
		int kw = w1;
		int vx = itemWidth - kw - 2;
		int maxKeyW = vx - 4 - 2;
		
		int w11 = font.stringWidth(topLabel);
		
		if(w11 > maxKeyW)
			topLabel = CanvasHelper.getInstance().ellipsize(topLabel, maxKeyW, font);

		int w22 = font.stringWidth(middleLabel);
		
		if(w22 > maxKeyW)
			middleLabel = CanvasHelper.getInstance().ellipsize(middleLabel, maxKeyW, font);

		int w33 = font.stringWidth(bottomLabel);
		
		if(w33 > maxKeyW)
			bottomLabel = CanvasHelper.getInstance().ellipsize(bottomLabel, maxKeyW, font);
	
		int state = 0;
		
		if(getStyle() != null)
		{
			state = getStyle().state;
		}
		
		g.setColor(state);
		g.setFont(font);
		
		int y = 2;

		int baselineOut = 20;
		
		g.drawString(topLabel, 4, y, baselineOut);
		g.drawString(SettingsScreen2.getTopValue(owner), vx, y, baselineOut);

		y += font.getHeight();
		g.drawString(middleLabel, 4, y, baselineOut);
		g.drawString(SettingsScreen2.getMidValue(owner), vx, y, baselineOut);

		y += font.getHeight();
		g.drawString(bottomLabel, 4, y, baselineOut);
		g.drawString(SettingsScreen2.getBottomValue(owner), vx, y, baselineOut);
	}
}
