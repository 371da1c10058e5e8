package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

/**
 * Base of the command-driven menu screens: the subclass maps its select and back commands to
 * onSelectCommand and onBackCommand. Both hooks do nothing unless a screen overrides them.
 */
public abstract class MenuForm extends BaseScreen4 implements CommandListener
{

    /**
     * The screen manager shows the screen through show.
     */
    public final void onDisplay(Display display)
    {
        show(display);
    }

    public abstract void show(Display display);

    protected void onSelectCommand()
    {
    }

    protected void onBackCommand()
    {
    }

}
