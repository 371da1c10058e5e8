/*
 * Result list screen that shows each row as text plus an image and answers its own back and
 * refresh commands. Back goes through ResultListScreen.handleKey, which records the chosen row and
 * navigates on. Refresh rewinds to the first page and sets done, so onEnter rebuilds the page.
 * Subclasses place each row through addImageItem.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class ImageListScreen extends ResultListScreen implements CommandListener {
	protected Command refreshCommand = new ListenerCommand(Labels.refreshCommand, this);
	protected Command backCommand = new ListenerCommand(Labels.backCommand, this);

	public void commandAction(Command command, Displayable displayable) {
		if(command == this.backCommand) {
			this.handleKey();
		} else {
			if(command == this.refreshCommand) {
				this.offset = 0;
				this.done = true;
				this.onEnter();
			}

		}
	}

	protected final void addItem(String text, String imageName) {
		Image image = (Image) ImageCache.loadImage(imageName).getPixels();
		this.addImageItem(text, image);
	}

	protected abstract void addImageItem(String text, Image image);
}
