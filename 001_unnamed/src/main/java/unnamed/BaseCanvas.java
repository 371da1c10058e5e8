/*
 * Abstract canvas that takes the platform, route timer and route state from the shared context
 * when constructed, and turns soft keys and commands into navigator actions. update() holds the
 * instance lock, turns on the backlight, then calls the subclass's onSuspend hook. updateSoftKeys
 * switches between action 20 and one of 2, 38 or 39, picking by context state. handleCommand
 * remaps command 2 in the same way, sets state 3 and records the command before forwarding it. One
 * static NavUpdater is shared by all canvases and must be started with startWorker before key 35
 * is handled.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;

public abstract class BaseCanvas extends BaseScreen4 implements KeyHandler, PeriodicUpdatable, CommandListener {

   protected RouteState display;
   protected MapController screenState;
   private AppContext3 lock;
   protected static NavUpdater worker;

   public BaseCanvas() {
      this.lock = context.getPlatform();
      this.screenState = context.getRouteTimer();
      this.display = context.getRouteState();
   }

   public final synchronized void update() {
      lock.enableBacklight();
      onSuspend();
   }

   protected abstract void onSuspend();

   /**
    * Example: with current action 20 and state 1 this sends 38; with state 0 it sends 39; with any
    * other state it sends 2. Actions 38, 39 and 2 all send 20. Any other action returns without
    * sending anything.
    */
   public static void updateSoftKeys() {
      if (context.getCurrentScreen() != null) {
         int commandId;
         switch (ScreenManager.getCurrentAction()) {
            case 38:
            case 39:
            case 2:
               commandId = 20;
               break;
            case 20:
               commandId = 2;
               if (context.getState() == 1)
                  commandId = 38;
               else if (context.getState() == 0)
                  commandId = 39;
               break;
            default:
               return;
         }
         navigator.handleAction(commandId, false);
      }
   }

   protected static void showMenu() {
      navigator.handleAction(40, true);
   }

   /**
    * Key 35 is consumed only while a screen is current. It clears the shared worker's target and
    * then toggles the soft keys. Any other key returns false so the caller can handle it.
    */
   public boolean handleKey(int keyCode, int commandType) {
      switch (keyCode) {
      case 35:
         if (context.getCurrentScreen() != null) {
            worker.setTarget(null);
            updateSoftKeys();
            return true;
         }
      }
      return false;
   }

   /**
    * Creates and starts the worker at most once; later calls do nothing while the field is set.
    */
   public static void startWorker() {
      if (worker == null) {
         worker = new NavUpdater();
         worker.start();
      }
   }

   /**
    * Example: command 2 in state 1 is sent as 38, in state 0 as 39 and in state 2 as 40. In any
    * other state, and for any other command, the id is passed through unchanged.
    */
   protected void handleCommand(int commandId) {
      int newCommand = commandId;
      if (context.getCurrentScreen() != null) {
         switch (commandId) {
            case 2:
               switch (context.getState()) {
                  case 0:
                     newCommand = 39;
                     break;
                  case 1:
                     newCommand = 38;
                     break;
                  case 2:
                     newCommand = 40;
               }
               break;
         }
         // State 3 is set before the action is forwarded, so a handler that reads the state sees
         // the new value.
         context.setState(3);
         context.setCommand(newCommand);
         navigator.handleAction(newCommand, true);
      }
   }

}
