/*
 * Command that loads the field's text into the TextBox, repaints the field, and then returns the
 * display to the canvas's current screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

final class TextBoxSaveAction extends ExecutableCommand {
    private final TextBox textBox;
    private final TextFieldItem source;

    TextBoxSaveAction(TextFieldItem owner, String label, int commandType, int commandPriority, TextBox tb) {
        super(label, 3, 1);
        this.source = owner;
        this.textBox = tb;
    }

    public final void execute() {
        // an empty field's text is null, which MicroEmulator's TextBox refuses (as in OpenTextBoxCommand)
        textBox.setString(source.subtitle != null ? source.subtitle : "");
        source.requestRepaint();
        Display display = AppCanvas.display;
        MasterCanvas core = AppCanvas.canvas;
        // The current screen is handed the display last, after the text and the repaint request
        // are set.
        core.currentScreen.setDisplay(display);
    }
}
