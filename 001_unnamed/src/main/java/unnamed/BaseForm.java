package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class BaseForm extends SaveScreen {
    protected Command okCommand = new ListenerCommand(Labels.confirmCommand, this);

    protected Command cancelCommand = new ListenerCommand(Labels.cancelCommand, this);

    public void commandAction(final Command c, final Displayable d) {
        if (c == cancelCommand) {
            modified = false;
            super.saveDocument();
        } else if (c == okCommand) {
            if (SearchFormBase.getStorage().isFull()) {
                final String allowMessage = StringTable.get((short) 18);
                final String confirmMessage = StringTable.get((short) 19);
                showDialog(DialogFactory.getInstance()
                        .createDialog(allowMessage, confirmMessage, onSaveDone, onOverwrite, false));
            } else {
                if (!handleCommand(0)) {
                    goBackAction();
                }
            }
        }
    }
}
