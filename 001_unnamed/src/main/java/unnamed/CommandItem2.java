package unnamed;

import javax.microedition.lcdui.Command;

public abstract class CommandItem2 extends Command implements Action {
    public CommandItem2 (String name, int aType, int aPriority) {
        super(name, aType, aPriority);
    }
    public CommandItem2 (NamedItem2 aItem) {
        super(aItem.name, aItem.priority, aItem.type);
    }
}
