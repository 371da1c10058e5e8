/*
 * Home screen base that creates its labelled commands in the constructor and sends each selected
 * command to one screen method. initScreen shows a progress dialog bound to the shared connection
 * context.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class HomeCommandScreen extends HomeScreenBase implements CommandListener
{

    protected Command saveCommand;
    protected Command backCommand;
    protected Command helpCommand;
    protected Command deleteCommand;
    protected Command selectCommand;
    protected Command okCommand;
    protected Command cancelCommand;
	protected Command exitCommand;

    public HomeCommandScreen()
    {
		backCommand = new ListenerCommand(StringTable.get((short)565), 8, 100, this);
		// The help command is not a ListenerCommand, and no branch of commandAction compares
		// against it, so that object handles it itself.
		helpCommand = new RoutePlannerAction(this, StringTable.get((short)219), 8, 1);
		cancelCommand = new ListenerCommand(Labels.backCommand, this);
        okCommand = new ListenerCommand(StringTable.get((short)693), 8, 7, this);
        selectCommand = new ListenerCommand(StringTable.get((short)319), 8, 9, this);
        saveCommand = new ListenerCommand(StringTable.get((short)391), 8, 11, this);
        deleteCommand = new ListenerCommand(StringTable.get((short)118), 8, 99, this);
        exitCommand = new ListenerCommand(Labels.closeCommand, this);
    }

    /**
     * Commands are compared by reference, so only the instances built in the constructor match. A
     * command that matches none is ignored.
     */
    public void commandAction(Command command, Displayable d)
    {

		if(command == exitCommand)
		{
			showHelp();
        } else
        if(command == cancelCommand)
        {
            navigator.goBack();
        } else
        if(command == deleteCommand)
        {
            showAbout();
        } else
        if(command == selectCommand)
        {
            showPrompt();
        } else
        if(command == okCommand)
        {
            sendMyPosition();
        } else
        if(command == saveCommand)
        {
            showInbox();
        } else
        if(command == backCommand)
        {
            openMyPosition();
        }
    }

    public final boolean needsData()
    {
        return false;
    }

    protected final void initScreen()
    {
        String s = StringTable.get((short)69);
		String s2 = StringTable.get((short)69);
        ProgressAccessory canceller = ProgressAccessories.getInstance().getConnectionContext();
        // This uses the check-item overload with a null action, so createCheckItem receives null
        // for both of its actions.
        showDialog(DialogFactory.getInstance().createDialog(s, s2, canceller, null, false));
    }

    // always applies mode 3, whatever mode is passed
    static void applyDefaultMode(HomeCommandScreen screen, short mode)
    {
        screen.handleCommand((short)3);
    }

}
