/*
 * Commits the edited text: copies the text box's string into the editor's subtitle, refreshes the
 * editor, runs the editor's owner action if one is set, and then puts the midlet's current screen
 * back on the display.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

final class SaveTextCommand extends ExecutableCommand {
    private final TextBox textBox;
    private final TextFieldItem editor;

    SaveTextCommand(TextFieldItem editor, String label, int type, int priority, TextBox textBox) {
        super(label, 4, 1);
        this.editor = editor;
        this.textBox = textBox;
    }

    public final void execute() {
        this.editor.subtitle = this.textBox.getString();
        this.editor.requestRepaint();
        if (this.editor.owner != null) {
            this.editor.owner.execute();
        }
        AppCanvas.canvas.currentScreen.setDisplay(AppCanvas.display);
    }
}
