package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class NoOpCommandListener implements CommandListener {
   private final BaseScreen screen;

   NoOpCommandListener(BaseScreen screen) {
      this.screen = screen;
   }

   public final void commandAction(Command cmd, Displayable displayable) {
      // No-op
   }
}
