package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class BackCommandScreen extends FormScreen
{

    protected Command cancelCommand;
    protected Command backCommand;
    protected Command exitCommand;

    public BackCommandScreen()
    {
        exitCommand = Labels.closeCommand;
        backCommand = Labels.backCommand;
        exitCommand = new ListenerCommand(Labels.closeCommand, this);
        backCommand = new ListenerCommand(Labels.backCommand, this);
    }

    protected abstract void onBack();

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
