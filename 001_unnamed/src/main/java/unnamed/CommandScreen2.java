package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen2 extends ChoiceScreen {

    protected Command exitCommand;
    protected Command confirmCommand;
    protected Command settingsCommand;
    protected Command backCommand;
    protected Command menuCommand;
    protected Command nextCommand;
    protected Command prevCommand;

    public CommandScreen2() {
        new MenuCommand(resources.get((short) 342), 1, 15, this);
        new MenuCommand(resources.get((short) 343), 1, 15, this);
        confirmCommand = new MenuCommand(Labels.ok, this);
        exitCommand = new MenuCommand(Labels.exit, this);
        settingsCommand = new MenuCommand(Labels.settings, this);
        backCommand = new MenuCommand(Labels.back, this);
        menuCommand = new MenuCommand(Labels.menu, this);
        nextCommand = new MenuCommand(Labels.next, this);
        prevCommand = new MenuCommand(Labels.previous, this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            goBack();
            return;
        }
        if (c == exitCommand) {
            hide();
            onDismiss();
            return;
        }
        if (c == confirmCommand) {
            parent.close();
            return;
        }
        if (c == menuCommand) {
            ChoiceScreen.openMenu();
            return;
        }
        if (c == nextCommand || c == prevCommand) {
            onNavigate();
        }
    }

    protected abstract void onDismiss();

    protected abstract void onNavigate();
}
