/*
 * Adds MIDP commands to the item screen and routes each to one of the inherited item actions by
 * identity comparison in commandAction. Every command except closeCommand is created once per
 * instance with this screen as its listener. closeCommand is created lazily by enableUrlCommand,
 * once the attribute scan has found a link. populateRows extends the inherited row building by
 * also handing the item's image to the subclass through showImage, cropped first when it is too
 * wide for the screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class PlaceDetailsCommandScreen extends InfoScreen implements CommandListener {
    protected Command infoCommand;
    protected Command backCommand = new ListenerCommand(Labels.back, this);
    protected Command okCommand;
    protected Command nextCommand = new ListenerCommand(Labels.selectCommand, this);
    protected Command cancelCommand;
    protected Command retryCommand;
    protected Command refreshCommand;
    protected Command shareCommand;
    protected Command openCommand;
    protected Command moreCommand;
    protected Command closeCommand;
    protected Command reportCommand;
    /**
     * Private, so only commandAction here compares against it; it leads to the static showHelp.
     */
    private Command settingsCommand;

    public PlaceDetailsCommandScreen() {
        this.okCommand = new ListenerCommand(Labels.route, this);
        this.cancelCommand = new ListenerCommand(Labels.deleteCommand, this);
        this.retryCommand = new ListenerCommand(Labels.sendCommand, this);
        this.refreshCommand = new ListenerCommand(Labels.editCommand, this);
        this.shareCommand = new ListenerCommand(Labels.skipCommand, this);
        this.infoCommand = new ListenerCommand(Labels.remove, this);
        this.openCommand = new ListenerCommand(Labels.open, this);
        this.moreCommand = new ListenerCommand(resources.get((short) 445), 1, 4, this);
        this.reportCommand = new ListenerCommand(Labels.report, this);
        this.settingsCommand = new ListenerCommand(resources.get((short) 136), 1, 51, this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.goBackAction();
        } else if (command == this.nextCommand) {
            // The effect depends on the context's previous state: 1 calls addToQueue, 2 calls
            // removeFromQueue, any other value does nothing.
            if (context.getPreviousState() == 1) {
                this.addToQueue();
            } else if (context.getPreviousState() == 2) {
                this.removeFromQueue();
            }
        } else if (command == this.okCommand) {
            this.removeFromQueue();
        } else if (command == this.cancelCommand) {
            this.showDetails();
        } else if (command == this.retryCommand) {
            this.openItem();
        } else if (command == this.refreshCommand) {
            this.bookmarkItem();
        } else if (command == this.infoCommand) {
            this.confirmAction();
        } else if (command == this.shareCommand) {
            this.openMain();
        } else if (command == this.openCommand) {
            // Without an image URL the open command does nothing.
            if (this.item.getImageUrl() != null) {
                this.openLink();
            }
        } else if (command == this.closeCommand) {
            // closeCommand is null until enableUrlCommand sees a link, so before then no command
            // reaches this branch.
            this.openUrl();
        } else if (command == this.settingsCommand) {
            showHelp();
        }

    }

    public final void populateRows() {
        super.populateRows();
        // The image goes to showImage only after the text rows have been added by
        // super.populateRows.
        if (this.item.getImage() != null) {
            int screenWidth = CanvasHelper.getInstance().getWidth();
            PlaceDetailsCommandScreen self = this;
            Image image;
            // Cropping starts when the image is wider than the screen minus 12, but the crop is
            // the screen minus 15 wide and shifted left by half the overflow. Example: screen 240,
            // image 300: 300 > 228, offset = (300 - 225) / 2 = 37, so a 225-pixel copy of columns
            // 37 to 261 is kept.
            if ((image = this.item.getImage()) != null && image.getWidth() > screenWidth - 12) {
                int offset = (image.getWidth() - (screenWidth - 15)) / 2;
                // Image.createImage with a width and height yields a mutable image, so its
                // Graphics can be drawn into; the original height is kept.
                Image cropped;
                (cropped = Image.createImage(screenWidth - 15, image.getHeight())).getGraphics().drawImage(image, -offset, 0, 0);
                image = cropped;
            }

            this.showImage(image);
        }

    }

    protected final void enableUrlCommand(boolean hasUrl) {
        // Creates the command at most once; a later call with false leaves an existing command in
        // place.
        if (hasUrl && this.closeCommand == null) {
            this.closeCommand = new ListenerCommand(resources.get((short) 518), 1, 5, this);
        }

    }

    protected abstract void showImage(Image image);
}
