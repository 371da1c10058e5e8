package unnamed;

import javax.microedition.lcdui.Command;

public abstract class CommandUtils implements ListScreenApi {

    // True for EXIT, for BACK unless the current one is a BACK of equal or higher priority,
    // and for CANCEL unless the current one is EXIT
    protected static boolean isOkOrBackCommand(Command cmd, Command currentDefault) {
        int type = cmd.getCommandType();

        boolean isExit = type == Command.EXIT;
        boolean isBack = type == Command.BACK
                && (currentDefault == null || currentDefault.getCommandType() != Command.BACK
                || currentDefault.getPriority() > cmd.getPriority());
        boolean isCancel = type == Command.CANCEL
                && (currentDefault == null || currentDefault.getCommandType() != Command.EXIT);

        return isExit || isBack || isCancel;
    }

    // Checks if key code maps to an action
    public static boolean isActionKey(int keyCode) {
        if (keyCode == -5) { // SELECT
            return true;
        }
        for (int i = 0; i < DisplaySettings.DEFAULT_CODES.length; i++) {
            if (keyCode == DisplaySettings.DEFAULT_CODES[i]) {
                return true;
            }
        }
        return false;
    }
}
