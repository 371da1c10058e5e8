package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Something that offers commands to the soft keys: its list of commands and the default one.
 */
public interface CommandSet {
    Vector getCommands();

    Command getDefaultCommand();
}
