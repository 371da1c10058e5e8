/*
 * Wraps a single EditorScreen in a CommandMenu2, selected on creation, with this object as the
 * menu's listener. The editor's title is shown as the menu's alert text, and refresh() reads it
 * again. onEnter activates the menu.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class MainScreen extends RouteableItem implements Updatable {

    private CommandMenu2 menu = new CommandMenu2(null);
    private EditorScreen content = new EditorScreen();

    public MainScreen() {
        EditorScreen content = this.content;
        int count = 1;
        // count is always 1, so fixedMode is always set true.
        boolean fixed = count != 0;
        content.fixedMode = fixed;
        this.menu.appendItem(this.content);
        this.menu.setAlertText(this.content.getTitle());
        this.menu.setListener(this);
        // Puts the selection on the editor item so it has focus when shown.
        this.menu.selectIndex(this.menu.indexOf(this.content));
    }

   public final void onDisplay(Display display) {
      this.menu.setDisplay(display);
   }

   public final boolean needsData() {
      return true;
   }

   public final void onEnter() {
      this.menu.activate();
   }

   public final void refresh() {
      String title = this.content.getTitle();
      this.menu.setAlertText(title);
   }
}
