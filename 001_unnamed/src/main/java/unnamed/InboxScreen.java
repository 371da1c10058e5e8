/*
 * Inbox-style screen with three views picked by the inherited state field: 0 lists items (name and
 * description per entry), 1 shows detailText, and 2 lists menuLabels. buildScreen clears listView,
 * fills it for the requested view, sets the alert text and soft commands on optionList, then
 * refreshes it. commandAction lets the superclass act first and rebuilds only after select or
 * close, using whatever state the superclass left. handleKey maps one key action to the command
 * that fits the current view.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class InboxScreen extends InboxCommandScreen implements KeyHandler {
   /**
    * Every view shares this container; buildScreen swaps its contents instead of creating new
    * screens.
    */
   private GridScreen optionList = new GridScreen(new TitleBar(""), Styles.pressedButtonStyle);
   private ItemContainer listView = new ItemContainer(true, Styles.tabStyle);

   public InboxScreen() {
      // Field initializers have already created both widgets, so the first build can run before
      // the touch handler is attached.
      this.buildScreen(0);
      this.optionList.setTouchHandler(this);
   }

   public final void onDisplay(Display display) {
      this.optionList.setDisplay(display);
   }

   public final boolean needsData() {
      return true;
   }

   public final void commandAction(Command command, Displayable displayable) {
      super.commandAction(command, displayable);
      if (command == super.selectCommand || command == super.closeCommand) {
         this.buildScreen(super.state);
      }

   }

   public final boolean handleKey(int keyCode, int action) {
      // Only action code 8 is handled. It always returns true, consuming the key even when the
      // view triggers nothing, as with an empty list in view 0.
      if (action == 8) {
         switch(super.state) {
         case 0:
            if (super.items != null && super.items.length != 0) {
               // Select is sent only when there are items, which matches view 0, where an empty
               // inbox offers just okCommand.
               this.commandAction(super.selectCommand, AppCanvas.canvas);
            }
            break;
         case 1:
            this.commandAction(super.closeCommand, AppCanvas.canvas);
            break;
         case 2:
            this.commandAction(super.okCommand, AppCanvas.canvas);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * The result is an index into listView. In view 0 it matches items, since only item labels are
    * added there, and in view 2 it matches menuLabels.
    */
   protected final int getSelectedAction() {
      return this.listView.getSelectedIndex();
   }

   private void addText(String text) {
      this.listView.addChild(new WrappedTextLabel((Command)null, text, Styles.offsetStyle), true);
   }

   private void buildScreen(int state) {
      this.listView.clearItems();
      WrappedTextLabel label;
      switch(state) {
      case 0:
         this.optionList.setAlertText(StringTable.get((short)391));
         // A null or empty items array shows one placeholder text and only okCommand, skipping
         // select, extra and menu.
         if (super.items == null || super.items.length == 0) {
            this.addText(StringTable.get((short)390));
            this.optionList.setItems(this.listView);
            this.optionList.addCommand(super.okCommand, false);
            break;
         }

         this.optionList.setItems(this.listView);
         this.optionList.addCommand(super.selectCommand, false);
         this.optionList.addCommand(super.extraCommand, false);
         this.optionList.addCommand(super.menuCommand, false);

         for(int i = 0; i < super.items.length; ++i) {
            String text = super.items[i].name + "\n" + super.items[i].description;
            label = new WrappedTextLabel((Command)null, text, Styles.iconStyle);
            label.tag = 3;
            this.listView.addChild(label, true);
         }
         break;
      case 1:
         this.optionList.setAlertText(StringTable.get((short)391));
         this.addText(super.detailText);
         // Views 1 and 2 strip all four commands before adding their single one, so commands from
         // the list view do not linger.
         this.removeCommands();
         this.optionList.addCommand(super.closeCommand, false);
         break;
      case 2:
         this.optionList.setAlertText(StringTable.get((short)416));

         for(int i = 0; i < super.menuLabels.length; ++i) {
            String text = super.menuLabels[i];
            label = new WrappedTextLabel((Command)null, text, Styles.iconStyle);
            label.tag = 3;
            this.listView.addChild(label, true);
         }

         this.removeCommands();
         this.optionList.addCommand(super.okCommand, false);
         break;
      default:
         break;
      }

      this.optionList.refresh();
   }

   private void removeCommands() {
      this.optionList.removeCommand(super.okCommand);
      this.optionList.removeCommand(super.selectCommand);
      this.optionList.removeCommand(super.closeCommand);
      this.optionList.removeCommand(super.extraCommand);
   }
}
