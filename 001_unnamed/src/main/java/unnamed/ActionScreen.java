/*
 * Base for screens with a confirm and a back command. Confirm submits a CallbackRunner, which
 * saves the context through the settings store, to the voice data store, then passes this screen's
 * mode to the navigator. Back calls goBackAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class ActionScreen
  extends AbstractNameTask implements CommandListener
{
  protected Command okCommand;
  protected Command backCommand;

  public ActionScreen()
  {
    this.okCommand = new ListenerCommand(Labels.confirmCommand, this);
    this.backCommand = new ListenerCommand(Labels.back, this);
  }

  public void commandAction(Command c, Displayable d)
  {
    // Commands are matched by identity against the two instances made in the constructor, so any
    // other command is ignored.
    if (c == this.okCommand) {
      CallbackRunner runner = new CallbackRunner(context, settings);
      context.getVoiceDataStore().submitWithPriority(runner, 1073741823);
      navigator.handleAction(this.screenMode, false);
    } else if (c == this.backCommand) {
      goBackAction();
    }
  }
}
