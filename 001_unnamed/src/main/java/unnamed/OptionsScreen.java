package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends MenuScreen4
        implements KeyHandler {

    private Command groupCommand;

    private CommandMenu2 menu = new ContentController(
            this, new FormTitle(resources.get((short) 23)));

    public OptionsScreen() {
        // Groups two commands under one.
        Vector commands = new Vector();
        commands.addElement(nextCommand);
        commands.addElement(infoCommand);
        groupCommand = new MenuCommand(resources.get((short) 703),
                10, commands);
    }

    public final void onDisplay(Display display) {
        if (context.getItemCount() != 0) {
            menu.addCommand(resumeCommand, true);
        } else {
            menu.addCommand(pauseCommand, true);
        }
        menu.addCommand(restartCommand, false);
        if (showMore) {
            menu.addCommand(groupCommand, false);
        }
        menu.addCommand(optionsCommand, false);
        if (selected.getUrl() != null) {
            menu.addCommand(helpCommand, false);
        }
        if (selectedLabel != null && labelCommand != null) {
            menu.addCommand(labelCommand, false);
        }
        if (selected.getPriceLabel() != null) {
            menu.addCommand(buyCommand, false);
        }
        menu.addCommand(prevCommand, false);
        menu.addCommand(backCommand, false);
        menu.setDisplay(display);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            RowSource rows = context.getRows();
            rows.addRow(selected.getId(), selected.getName());
        } else if (c == buyCommand) {
            context.select(selected);
            context.setMode(20);
            handler.post(13, true);
        } else {
            super.commandAction(c, d);
        }
    }
    
    public final boolean handleKey(int keyCode, int type) {
        if (type == 8) {
            commandAction(resumeCommand, AppCanvas.canvas);
            return true;
        }
        if (keyCode == -8) {
            dismissMenu();
            return true;
        }
        return false;
    }

    protected final void showImage(Image annualImage) {
        LabelItem movie1 = new 
                LabelItem(null, annualImage, null, null, Styles.plainSmallStyle);
        menu.appendItem(movie1);
    }

    protected final void addRow(String name, String label) {
        LabelItem movie2 = new 
                LabelItem(null, null, name, label, true, Styles.plainSmallStyle);
        menu.appendItem(movie2);
    }
    
    public final boolean needsData() {
        menu.clear();
        // Clear the default command.
        menu.primaryCommand = null;
        menu.removeCommand(prevCommand);
        menu.removeCommand(resumeCommand);
        menu.removeCommand(pauseCommand);
        menu.removeCommand(restartCommand);
        menu.removeCommand(helpCommand);
        if (labelCommand != null) {
            menu.removeCommand(labelCommand);
        }
        menu.removeCommand(optionsCommand);
        menu.removeCommand(groupCommand);
        menu.removeCommand(backCommand);
        menu.removeCommand(buyCommand);

        return false;
    }
    
    // Closes the menu.
    static void closeMenu(OptionsScreen menu3) {
        menu3.dismissMenu();
    }

}
