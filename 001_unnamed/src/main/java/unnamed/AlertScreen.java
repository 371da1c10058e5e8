package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class AlertScreen extends CommandScreen {
   protected Command confirmCommand = new ListenerCommand(Labels.confirmCommand, this);
   protected Command cancelCommand = new ListenerCommand(Labels.cancelCommand, this);

   protected final void showMessage(ImageCache entry) {
      if (entry != null) {
         Image2 picture;
         if ((picture = entry.getPicture()) == null) {
            picture = ImageCache.getDefaultPicture();
         }

         Image image = null;
         if (picture != null) {
            image = (Image)picture.getPixels();
         }

         this.showMessageImage(entry.getMessage(), image);
      }
   }

   protected final void showTextMessage(String text, String detail) {
      Image2 picture = ImageCache.findPicture((String)null);
      Image image = null;
      if (picture != null) {
         image = (Image)picture.getPixels();
      }

      this.showMessageImage(text, image);
   }

   protected abstract void showMessageImage(String text, Image image);

   public void commandAction(Command command, Displayable displayable) {
      if (command == this.cancelCommand) {
         this.goBackAction();
      } else if (command == this.confirmCommand) {
         this.confirmAction();
      }

   }
}
