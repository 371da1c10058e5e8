/*
 * Base for option screens whose three commands all have this screen as listener: close exits
 * through the navigator, the cancel-labelled one goes back a screen, and back calls
 * navigator.goBack.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class OptionScreen extends ActionScreen {
   private Command backCommand;
   private Command nextCommand;
   protected Command exitCommand;

   public OptionScreen() {
      this.backCommand = new ListenerCommand(Labels.backCommand, this);
      this.nextCommand = new ListenerCommand(Labels.cancelCommand, this);
      this.exitCommand = new ListenerCommand(Labels.closeCommand, this);
   }

   public void commandAction(Command command, Displayable displayable) {
      if (command == this.exitCommand) {
         this.exitAction();
      } else if (command == this.nextCommand) {
         this.goBackAction();
      } else if (command == this.backCommand) {
         this.navigator.goBack();
      }

   }

   /**
    * The exit command leaves the application.
    */
   protected final void exitAction() {
      navigator.close();
   }

   public abstract boolean hasNextItem();

   /**
    * All three commands are removed first so none is added twice; back is offered while navigation
    * is active, otherwise the cancel-labelled one. Returns true when there is no next item.
    */
   public final boolean handleSelect() {
      this.removeCommand(this.backCommand);
      this.removeCommand(this.nextCommand);
      this.removeCommand(this.exitCommand);
      if (NavigationController.getInstance().isActive()) {
         this.addCommand(this.backCommand);
      } else {
         this.addCommand(this.nextCommand);
      }

      this.addCommand(this.exitCommand);
      this.refreshItems();
      return !this.hasNextItem();
   }

   protected abstract void removeCommand(Command command);

   protected abstract void addCommand(Command command);

   protected abstract void refreshItems();
}
