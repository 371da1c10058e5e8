/*
 * Puts a screen's commands on the platform soft-key menu of AppCanvas.canvas instead of drawing a
 * bar. Every paint, key, pointer and visibility method is empty or answers 0 or false, so callers
 * see a bar that is never open and never consumes input. Only setCommands has an effect.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class CommandBar implements ListScreenApi {
    /**
     * Commands currently added to the canvas, kept so that the next setCommands call can remove
     * them.
     */
    private Command[] commands;

    public final int getBarHeight() {
        return 0;
    }

    public final boolean isMoreOpen() {
        return false;
    }

    public final boolean isOpen() {
        return false;
    }

    public final boolean handleKey(int index) {
        return false;
    }

    public final boolean isMenuOpen() {
        return false;
    }

    public final boolean handleKeyIfOpen(int selected) {
        return false;
    }

    public final void paint(Graphics g) {
    }

    public final boolean hitTest(int x, int y) {
        return false;
    }

    public final boolean pointerDragged(int x, int y) {
        return false;
    }

    public final boolean pointerReleased(int x, int y) {
        return false;
    }

    public final void setVisible(boolean focus, boolean down) {
    }

    public final void setAutoCloseOnPointer(boolean window) {
    }

    public final void setAutoCloseOnKey(boolean window) {
    }

    public final void setCommands(Vector cmds, Command msg, boolean commit) {
        // Old commands are removed first so that none from a previous call stays on the canvas; a
        // null vector then leaves the canvas with no commands.
        if (this.commands != null) {
            Command[] commands = this.commands;
            for (int i = 0; i < commands.length; i++) {
                AppCanvas.canvas.removeCommand(commands[i]);
            }
        }

        if (cmds != null) {
            // The array is reused when its length matches, since copyInto overwrites every slot.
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
                AppCanvas.canvas.addCommand(commands[i]);
            }
        }

        // Each call leaves the canvas with no command listener.
        AppCanvas.canvas.setCommandListener(null);
    }

    public final void onValueChanged(int windowW, int windowH) {
    }

    public final void hide(boolean locked) {
    }
}
