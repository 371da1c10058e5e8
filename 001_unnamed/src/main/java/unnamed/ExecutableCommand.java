package unnamed;

import javax.microedition.lcdui.Command;

public abstract class ExecutableCommand extends Command implements Action {
    public ExecutableCommand (String name, int aType, int aPriority) {
        super(name, aType, aPriority);
    }
    public ExecutableCommand (LabeledAction aItem) {
        super(aItem.name, aItem.priority, aItem.type);
    }
}
