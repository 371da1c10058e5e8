/*
 * Gives list screens a fixed set of commands that all report back to this class, and routes each
 * one to a handler method of the list menu. Rows are added by joining up to three text parts with
 * commas and loading an optional image from the image cache. The result goes to the subclass
 * through addImageRow, and mode 25 filters out rows not marked required.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class HitListScreenBase extends ListMenu implements CommandListener
{
    protected Command okCommand;
    protected Command selectCommand;
    protected Command cancelCommand;
    protected Command deleteCommand;
    protected Command editCommand;
    protected Command nextCommand;
    protected Command previousCommand;
    protected Command helpCommand;
    protected Command detailsCommand;

    public HitListScreenBase() {
        this.okCommand = new ListenerCommand(CommandKind.OK, this);
        this.cancelCommand = new ListenerCommand(CommandKind.CANCEL, this);
        this.deleteCommand = new ListenerCommand(CommandKind.DELETE, this);
        this.editCommand = new ListenerCommand(CommandKind.EDIT, this);
        this.nextCommand = new ListenerCommand(CommandKind.NEXT, this);
        this.previousCommand = new ListenerCommand(CommandKind.PREVIOUS, this);
        this.helpCommand = new ListenerCommand(CommandKind.HELP, this);
        this.selectCommand = new ListenerCommand(CommandKind.SELECT, this);
        this.detailsCommand = new ListenerCommand(CommandKind.DETAILS, this);
    }

    /**
     * Commands are matched by identity against the fields set in the constructor, so a command
     * object created elsewhere with the same kind falls through every branch and does nothing.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (command == this.selectCommand) {
            this.handleKey();
            return;
        }
        if (command == this.cancelCommand) {
            this.openItemMenu();
            return;
        }
        if (command == this.deleteCommand) {
            this.onDetail();
            return;
        }
        if (command == this.editCommand) {
            this.onOpenItem();
            return;
        }
        if (command == this.okCommand) {
            // Resets the offset to the first entry and sets the done flag before redrawing the
            // page.
            this.offset = 0;
            this.done = true;
            this.updatePage();
            return;
        }
        // Next and previous share one handler, so the direction is not passed on to it.
        if (command == this.nextCommand || command == this.previousCommand) {
            this.onSelectItem();
            return;
        }
        if (command == this.helpCommand) {
            this.openMain();
            return;
        }
        if (command == this.detailsCommand) {
            this.onBack();
        }
    }

    protected final void addRow(final String part1, final String part2, final String part3, final String imageName, final boolean required) {
        final Picture picture;
        Image image = null;
        // When the image is not found, the row is still added, with a null image.
        if ((picture = ImageCache.loadImage(imageName)) != null) {
            image = (Image)picture.getPixels();
        }
        // in mode 25 only required rows are added
        if (context.getMode() == 25) {
            if (required) {
                this.addRow(part1, part2, part3, image, true);
            }
        }
        else {
            this.addRow(part1, part2, part3, image, required);
        }
    }

    /**
     * Skips null parts and puts a comma and space only between parts that are present, so parts
     * "A", null, "C" give "A, C" and three nulls give an empty string.
     */
    private static void appendPart(String s, StringBuffer sb) {
        if (s != null) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(s);
        }
    }

    /**
     * The joined text reaches the subclass unchanged, together with the image and the required
     * flag.
     */
    protected void addRow(final String part1, final String part2, final String part3, final Image image, final boolean required) {
        final StringBuffer stringBuffer = new StringBuffer();
        appendPart(part1, stringBuffer);
        appendPart(part2, stringBuffer);
        appendPart(part3, stringBuffer);
        this.addImageRow(stringBuffer.toString(), image, required);
    }

    protected abstract void addImageRow(final String text, final Image image, final boolean required);
}
