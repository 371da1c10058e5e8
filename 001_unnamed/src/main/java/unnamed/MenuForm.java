package unnamed;

import javax.microedition.lcdui.CommandListener;

/**
 * Base of the command-driven menu screens: the subclass maps its select and back commands to
 * onSelectCommand and onBackCommand. Both hooks do nothing unless a screen overrides them.
 */
public abstract class MenuForm implements CommandListener
{

    protected void onSelectCommand()
    {
    }

    protected void onBackCommand()
    {
    }

}
