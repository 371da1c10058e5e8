package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The commands of the hit list (HitListScreenBase) by kind. Each kind is the application-wide
 * command in Labels whose text says what HitListScreenBase does for that kind (OK loads the first
 * page again, CANCEL routes to the hit, NEXT and PREVIOUS show its details, EDIT saves it, DETAILS
 * sends it, HELP goes to the main menu), so it is only read after Labels.initCommands has run.
 */
final class CommandKind {
    static final Command OK = Labels.refreshCommand;
    static final Command CANCEL = Labels.route;
    static final Command DELETE = Labels.deleteCommand;
    static final Command EDIT = Labels.save;
    static final Command NEXT = Labels.viewCommand;
    static final Command PREVIOUS = Labels.viewCommand;
    static final Command HELP = Labels.homeCommand;
    static final Command SELECT = Labels.selectCommand;
    static final Command DETAILS = Labels.sendCommand;

    private CommandKind() {
    }
}
