/*
 * Menu form base that builds its select command at field initialisation and routes the select and
 * back commands, by identity, to subclass hooks.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class SubMenuScreen extends MenuForm
{

    protected Command selectCommand = new ListenerCommand(StringTable.get((short)123), 3, 1, this);
    protected Command backCommand;

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == selectCommand)
        {
            onSelectCommand();
        } else
        if(command == backCommand)
        {
            onBackCommand();
        }
    }

}
