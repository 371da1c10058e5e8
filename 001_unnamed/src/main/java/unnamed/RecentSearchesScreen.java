/*
 * Builds a titled menu list in which each row combines a title, a description and an image, and is
 * bound to cancelCommand. The confirm and menu commands are always added, while cancel, help and
 * settings are added only when the application's category list is not empty. Row count and
 * selection are read back from the menu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Main menu screen.
 */
public final class RecentSearchesScreen extends RecentSearchesScreenBase
{
	private CommandMenu2 menu;

	public RecentSearchesScreen()
    {
		menu = new SeparatorRenderer
			(new FormTitle(strings.get((short)831)), Styles.listItemStyle);
		menu.addCommand(confirmCommand, false);
		menu.addCommand(menuCommand, false);

		if(application.isCategoryListEmpty() == false)
		{
			menu.addCommand(cancelCommand, false);
			menu.addCommand(helpCommand, false);
			menu.addCommand(settingsCommand, false);
		}
    }

	public final void onDisplay(Display display)
	{
		menu.setDisplay(display);
	}

	protected final void showEntry(String title, String description, Picture button)
	{
		// The button's pixels are cast to Image, so the Picture passed in must hold an Image.
		LabelItem row = new LabelItem(cancelCommand, (Image)button.getPixels(), title, 
									  description, Styles.mediumLabelStyle);
		menu.appendItem(row);
	}

	protected final int getRowCount()
	{
		return menu.model.getItemCount();
	}

	protected final int getSelectedIndex()
	{
		return menu.getCurrentIndex();
	}

	public final boolean needsData()
	{
		return true;
	}
}
