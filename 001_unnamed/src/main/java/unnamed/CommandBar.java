package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class CommandBar implements ListScreenApi {
    private Command[] commands;

    public final int size() {
        return 0;
    }

    public final boolean isFocused() {
        return false;
    }

    public final boolean isScrollable() {
        return false;
    }

    public final boolean isSelectable(int index) {
        return false;
    }

    public final boolean isActive() {
        return false;
    }

    public final boolean isEnabled(int selected) {
        return false;
    }

    public final void paint(Graphics g) {
    }

    public final boolean handlePress(int x, int y) {
        return false;
    }

    public final boolean handleDrag(int x, int y) {
        return false;
    }

    public final boolean handleRelease(int x, int y) {
        return false;
    }

    public final void setFocus(boolean focus, boolean down) {
    }

    public final void setEnabled(boolean window) {
    }

    public final void setVisible(boolean window) {
    }

    public final void setCommands(Vector cmds, Command msg, boolean commit) {
        if (this.commands != null) {
            Command[] commands = this.commands;
            for (int i = 0; i < commands.length; i++) {
                ((MasterCanvas) null).removeCommand(commands[i]);
            }
        }

        if (cmds != null) {
            if (this.commands == null || this.commands.length != cmds.size()) {
                this.commands = new Command[cmds.size()];
            }
            cmds.copyInto(this.commands);
        } else {
            this.commands = null;
        }

        if (this.commands != null) {
            Command[] commands = this.commands;
            for (int i = 0; i < commands.length; i++) {
                ((MasterCanvas) null).addCommand(commands[i]);
            }
        }

        ((MasterCanvas) null).setCommandListener(null);
    }

    public final void onSizeChanged(int windowW, int windowH) {
    }

    public final void setLocked(boolean locked) {
    }
}
