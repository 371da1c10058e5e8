/*
 * Route progress screen that builds a CommandMenu2 panel with a form title and three items and
 * adds its commands to that panel. The panel is both the model returned by getModel and the target
 * of every command change. onDone toggles the mark and removes three commands, then adds the set
 * again through rebuildCommands. The screen receives the panel's item events and handles the '#'
 * key while a route session exists.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class RouteProgressScreen extends RouteProgressCommandScreen implements KeyHandler, ViewHost {
    private CommandMenu2 panel;
    private Item listItem;
    private Item settingsItem;
    private Item aboutItem;

    public RouteProgressScreen() {
        // The superclass version is called directly because this class's override also calls
        // panel.resetSelection, and panel is still null at this point.
        super.updateText();
        this.panel = new CommandMenu2(new FormTitle(resources.get((short) 473)), Styles.linkStyle);
        this.listItem = new TitleItem(this, null, resources.get((short) 403), null);
        this.settingsItem = new ProgressPanel(this, null, resources.get((short) 468), null);
        this.aboutItem = new InfoRowItem(this, null, resources.get((short) 511), null);
        this.panel.appendItem(this.listItem);
        this.panel.appendItem(this.settingsItem);
        this.panel.appendItem(this.aboutItem);
        // Commands are added before the screen registers as the panel's item listener.
        this.rebuildCommands();
        this.panel.setItemListener(this);
    }

    protected final void onDone() {
        // onDisplay reads BaseScreen.markState when it activates the menu, so the toggle here
        // takes effect on the next display.
        MainController.toggleMark((ViewHost) this);
        this.panel.removeCommand(this.okCommand);
        this.panel.removeCommand(this.cancelCommand);
        this.panel.removeCommand(Labels.menu);
        this.rebuildCommands();
        this.panel.clearCommands();
    }

    public final void updateText() {
        super.updateText();
        this.panel.resetSelection();
    }

    public final void onDisplay(Display display) {
        CommandMenu2 menu = this.panel;
        boolean compact = BaseScreen.markState;
        RouteProgressScreen self = this;
        // The menu is activated with the static mark flag and the dialog style before the display
        // is attached.
        menu.setActive(compact, Styles.dialogStyle);
        this.panel.setDisplay(display);
    }

    public final CommandMenu2 getModel() {
        return this.panel;
    }

    public final WidgetModel getView() {
        return Styles.dialogStyle;
    }

    public final void update2() {
        this.updateText();
    }

    /**
     * Adds OK, settings, the help/done pair through Labels.addChoice, and cancel, in that order,
     * each with false as second argument.
     */
    private void rebuildCommands() {
        AppCanvas panel = this.panel;
        Command cmd = this.okCommand;
        CommandMenu2 menu = (CommandMenu2) panel;
        panel.addCommand(cmd, false);
        panel = this.panel;
        cmd = this.settingsCommand;
        menu = (CommandMenu2) panel;
        panel.addCommand(cmd, false);
        Labels.addChoice(this.panel, this.helpCommand, this.doneCommand);
        panel = this.panel;
        cmd = this.cancelCommand;
        menu = (CommandMenu2) panel;
        panel.addCommand(cmd, false);
        this.panel.clearCommands();
    }

    /**
     * The key is consumed only while a route session exists; returning false leaves any other key
     * to other handlers.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        // 35 is the '#' key.
        if (context.getRouteSession() != null && keyCode == 35) {
            updateSoftKeys();
            return true;
        } else {
            return false;
        }
    }
}
