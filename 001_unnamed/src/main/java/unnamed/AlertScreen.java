package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class AlertScreen extends BaseScreen4 implements CommandListener {
   protected Command confirmCommand = new ListenerCommand(Labels.confirmCommand, this);
   protected Command cancelCommand = new ListenerCommand(Labels.cancelCommand, this);

   protected final void showMessage(ImageCache entry) {
      if (entry != null) {
         Picture picture;
         if ((picture = entry.getImage()) == null) {
            picture = ImageCache.getDefaultImage();
         }

         Image image = null;
         if (picture != null) {
            image = (Image)picture.getPixels();
         }

         this.showMessageImage(entry.getKey(), image);
      }
   }

   protected final void showTextMessage(String text, String detail) {
      Picture picture = ImageCache.loadImage((String)null);
      Image image = null;
      if (picture != null) {
         image = (Image)picture.getPixels();
      }

      this.showMessageImage(text, image);
   }

   protected abstract void showMessageImage(String text, Image image);

   protected abstract int getSelectedIndex();

   /** The search categories shown, in the order of the rows; null until the list is built. */
   private ImageCache[] categories;

   /** The screen is made anew on each visit, so it shows the categories the server sent last. */
   public boolean needsData() {
      return true;
   }

   /** Builds the list of the search categories, or a row saying there is none. */
   public void onEnter() {
      if (this.categories != null) {
         return;
      }
      this.categories = context.getRegionList();
      if (this.categories == null || this.categories.length == 0) {
         this.showTextMessage(resources.get((short)253), null);
         return;
      }
      for (int i = 0; i < this.categories.length; ++i) {
         this.showMessage(this.categories[i]);
      }
   }

   /** The focused category becomes the one searched in, and the first of the recent ones. */
   protected final void confirmAction() {
      int row = this.getSelectedIndex();
      if (this.categories != null && row >= 0 && row < this.categories.length) {
         context.setSelectedRegion(this.categories[row]);
         context.removeContactCategory(this.categories[row]);
      }
      this.goBackAction();
   }

   public void commandAction(Command command, Displayable displayable) {
      if (command == this.cancelCommand) {
         this.goBackAction();
      } else if (command == this.confirmCommand) {
         this.confirmAction();
      }

   }
}
