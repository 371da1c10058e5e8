/*
 * Opens a text box for editing a TextFieldItem, titled with its title, prefilled with its subtitle,
 * limited to 255 characters and using the editor's kind as input constraints. OK saves through
 * SaveTextCommand, cancel goes to TextBoxSaveAction, and both share the listener from
 * CommandDispatcher.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

final class OpenTextBoxCommand extends ExecutableCommand {
    private final TextFieldItem editor;

    OpenTextBoxCommand(TextFieldItem editor, String label, int type, int priority) {
        super(label, 4, 1);
        this.editor = editor;
    }

    public final void execute() {
        TextFieldItem editor = this.editor;
        TextBox textBox = new TextBox(editor.title, editor.subtitle, 255, editor.kind);
        textBox.addCommand(new SaveTextCommand(editor, Item.theme.okLabel, 4, 1, textBox));
        textBox.addCommand(new TextBoxSaveAction(editor, Item.theme.cancelLabel, 3, 1, textBox));
        textBox.setCommandListener(CommandDispatcher.getInstance());
        // Only a constraint value of exactly 65536 gets the lowercase Latin input mode, so any
        // extra modifier bits skip it.
        if (textBox.getConstraints() == 65536) {
            textBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        }
        // MicroEmulator's TextBox refuses null where MIDP takes it for an empty text
        textBox.setString(editor.subtitle != null ? editor.subtitle : "");
        AppCanvas.display.setCurrent(textBox);
    }
}
