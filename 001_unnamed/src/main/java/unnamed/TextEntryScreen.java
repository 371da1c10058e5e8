/*
 * Screen 32: the user types the name of a city that the city list does not offer. OK makes the
 * typed city the chosen one, puts it at the head of the recent cities and goes to the search form
 * (CommandForm); Back goes back without a change.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextEntryScreen extends CommandForm {

    private final TextBox textBox;

    public TextEntryScreen() {
        textBox = new TextBox(resources.get((short) 457), "", 255, TextField.ANY);
        textBox.addCommand(actionCommand);
        textBox.addCommand(exitCommand);
        textBox.setCommandListener(this);
    }

    public final void onDisplay(Display display) {
        display.setCurrent(textBox);
    }

    protected final String getInput() {
        return textBox.getString().trim();
    }
}
