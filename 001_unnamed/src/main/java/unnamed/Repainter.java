package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A screen whose commands feed the soft keys: commands are added, one can be made the default,
 * and clearCommands brings the soft keys up to date with them.
 */
public interface Repainter {
    void addCommand(Command command);

    void setCommandEnabled(Command command, boolean primary);

    void clearCommands();
}
