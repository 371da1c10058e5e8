/*
 * Alert screen that shows messages as a selectable list under a titled header with cancel and
 * confirm commands.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends AlertScreen
{

    public MenuScreen()
    {
        menu = new SeparatorRenderer(new FormTitle(resources.get((short)15)), Styles.listItemStyle);
        menu.addCommand(cancelCommand, false);
        menu.addCommand(confirmCommand, false);
    }

    public final boolean allowsKeyRepeat()
    {
        return true;
    }

    public final void onDisplay(Display display)
    {
        menu.setDisplay(display);
    }

    protected final void showMessageImage(String message, Image icon)
    {
        // Each message becomes a list item bound to the confirm command, with the icon beside the
        // text. getSelectedIndex reports the current item's position.
        LabelItem option = new LabelItem(confirmCommand, icon, message, null, Styles.smallStyle);
        menu.appendItem(option);
    }

    protected final int getSelectedIndex()
    {
        return menu.getCurrentIndex();
    }

    private CommandMenu2 menu;
}
