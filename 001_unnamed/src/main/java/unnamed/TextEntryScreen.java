/*
 * Screen 32: the user types the name of a city that the city list does not offer. OK makes the
 * typed city the chosen one and puts it at the head of the recent cities, then goes back; Back
 * goes back without a change.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextEntryScreen extends BaseScreen4 implements CommandListener {

    private final TextBox textBox;

    private final Command okCommand;

    private final Command backCommand;

    public TextEntryScreen() {
        textBox = new TextBox(resources.get((short) 457), "", 255, TextField.ANY);
        okCommand = new Command(resources.get((short) 128), Command.OK, 1);
        backCommand = new Command(resources.get((short) 705), Command.BACK, 1);
        textBox.addCommand(okCommand);
        textBox.addCommand(backCommand);
        textBox.setCommandListener(this);
    }

    /**
     * The typed text is not kept: the screen is made anew for every visit.
     */
    public final boolean needsData() {
        return true;
    }

    public final void onDisplay(Display display) {
        display.setCurrent(textBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String name = textBox.getString().trim();
            if (name.length() > 0) {
                ImageCache city = new ImageCache(-1, name, null);
                context.setSelectedRegion(city);
                context.removeContactCategory(city);
            }
            navigator.goBack();
        } else if (command == backCommand) {
            navigator.goBack();
        }
    }
}
