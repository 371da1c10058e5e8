package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The commands of the hit list (CommandScreen3) by kind. Each kind is the application-wide
 * command of that name in Labels, so it is only read after Labels.initCommands has run.
 */
final class CommandKind {
    static final Command OK = Labels.confirmCommand;
    static final Command CANCEL = Labels.cancelCommand;
    static final Command DELETE = Labels.deleteCommand;
    static final Command EDIT = Labels.editCommand;
    static final Command NEXT = Labels.next;
    static final Command PREVIOUS = Labels.previous;
    static final Command HELP = Labels.help;
    static final Command SELECT = Labels.selectCommand;
    static final Command DETAILS = Labels.viewCommand;

    private CommandKind() {
    }
}
