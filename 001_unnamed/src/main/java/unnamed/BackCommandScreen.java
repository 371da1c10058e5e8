/*
 * Base screen that owns close and back commands and routes each command event, by identity, to one
 * of three abstract hooks that subclasses implement.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class BackCommandScreen extends FormScreen
    implements CommandListener
{

    protected Command cancelCommand;
    protected Command backCommand;
    protected Command exitCommand;

    public BackCommandScreen()
    {
        exitCommand = Labels.closeCommand;
        backCommand = Labels.backCommand;
        // Both commands register this screen as their listener. cancelCommand is left null here,
        // so onBack runs only after a subclass assigns it.
        exitCommand = new ListenerCommand(Labels.closeCommand, this);
        backCommand = new ListenerCommand(Labels.backCommand, this);
    }

    protected abstract void onBack();

    /** Closes this screen (the exit command). */
    protected abstract void close();

    /** Returns to the previous screen (the back command). */
    protected abstract void goBack();

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == cancelCommand)
        {
            onBack();
        } else
        if(command == exitCommand)
        {
            close();
        } else
        if(command == backCommand)
        {
            goBack();
        }
    }


}
