package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class BaseMenuScreen extends ListScreen implements CommandListener {

    protected Command backCommand;

    protected Command settingsCommand;

    protected Command mapCommand;

    protected Command listCommand;

    protected Command helpCommand;

    protected Command exitCommand;

    protected Command searchCommand;

    private Command saveCommand;

    private Command removeCommand;

    protected Command addCommand;

    protected Command selectCommand = new ListenerCommand(Labels.selectCommand, this);

    /**
     * Menu holding the save and remove commands.
     */
    protected Command menuCommand;

    private Command closeCommand;

    /**
     * Creates a new instance of this class. Creates menu commands.
     */
    public BaseMenuScreen() {
        backCommand = new ListenerCommand(Labels.route, this);
        settingsCommand = new ListenerCommand(Labels.deleteCommand, this);
        mapCommand = new ListenerCommand(Labels.viewCommand, this);
        listCommand = new ListenerCommand(Labels.list, this);
        helpCommand = new ListenerCommand(Labels.sendCommand, this);
        exitCommand = new ListenerCommand(Labels.closeCommand, this);
        searchCommand = new ListenerCommand(Labels.startCommand, this);
        saveCommand = new ListenerCommand(Labels.editCommand, this);
        removeCommand = new ListenerCommand(Labels.remove, this);
        addCommand = new ListenerCommand(StringTable.get((short) 136), 1, 51, this);
        closeCommand = new ListenerCommand(Labels.close, this);

        // menu

        Vector subCommands = new Vector();
        subCommands.addElement(saveCommand);
        subCommands.addElement(removeCommand);
        menuCommand = new MenuCommand(StringTable.get((short) 703), 10, subCommands);

    }

    /**
     * Tells if menu commands should be added.
     *
     * @return If menu should be updated.
     */
    public abstract boolean canShowMenu();

    /**
     * Dispatches a command to its handler.
     *
     * @param c
     *            Command
     * @param d
     *            Displayable
     */
    public void commandAction(Command c, Displayable d) {

        if (c == exitCommand) {
            onExit();
        } else if (c == selectCommand) {
            if (!context.isRunning() &&
                selectedIndex() > currentList.size() - 1) {
                openSelectedList();
            } else {
                onSelect();
            }
        } else if (c == backCommand) {
            onOpen();
        } else if (c == settingsCommand) {
            onPlay();
        } else if (c == mapCommand || c == listCommand) {
            onDelete();
        } else if (c == helpCommand) {
            onSave();
        } else if (c == searchCommand) {
            context.resetSelection();
        } else if (c == saveCommand) {
            onConfirm();
        } else if (c == removeCommand) {
            onReset();
        } else if (c == addCommand) {
            showCategory();
        } else if (c == closeCommand) {
            goBackAction();
        }
    }

    /**
     * Update menu commands.
     */
    protected final void onAfterLoad() {
        if (canShowMenu() == true) {
            addMenuCommand(addCommand);
            addMenuCommand(searchCommand);
            addMenuCommand(exitCommand);
            setMenuCommand(closeCommand, true);
            applyMenu();

        }
    }

    /**
     * Add a menu item to the list.
     *
     * @param c
     *            The menu command to add.
     */
    protected abstract void addMenuCommand(Command c);

    /**
     * Add a menu command.
     *
     * @param command
     *            The menu command.
     * @param add
     *            Flag passed on with the command.
     */
    protected abstract void setMenuCommand(Command command, boolean add);

    /**
     * Finishes updating the menu commands.
     */
    protected abstract void applyMenu();

    /**
     * Loads the icon image for the given state.
     *
     * @param showMenu Selects which image is loaded.
     */
    protected void updateIcon(boolean showMenu) {
        if (showMenu) {
            ImageCache.loadImage("bcityCentre");
            return;
        }
        LaneImageFactory.loadImage("/favorites.png");
    }

}
