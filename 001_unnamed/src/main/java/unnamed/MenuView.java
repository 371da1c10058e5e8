/*
 * Contract for a view that holds the current FlowPanel, repaints, and tracks a cursor, a selected
 * index and a size, plus shared font and command constants.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public interface MenuView {
    final static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Every command here takes its label from PageNavigator when the interface is first
     * initialized, so that navigator must already be usable then; this one reuses the app's back
     * command.
     */
    final static Command exitCommand = PageNavigator.getInstance().getApp().backCommand;
    final static Command okCommand = new Command(PageNavigator.getInstance().getText(4), Command.BACK, 1);
    final static Command helpCommand = new Command(PageNavigator.getInstance().getText(9), Command.ITEM, 1);
    final static Command startCommand = new Command(PageNavigator.getInstance().getText(7), Command.ITEM, 1);
    final static Command stopCommand = new Command(PageNavigator.getInstance().getText(7), Command.ITEM, 1);
    final static Command pauseCommand = new Command(PageNavigator.getInstance().getText(8), Command.ITEM, 1);
    final static Command settingsCommand = new Command(PageNavigator.getInstance().getText(5), Command.ITEM, 2);
	final static Command backCommand = new Command(PageNavigator.getInstance().getText(2), Command.BACK, 3);
	final static Command optionsCommand = new Command(PageNavigator.getInstance().getText(3), Command.ITEM, 4);

    FlowPanel getCurrentScreen();
    void setCurrentScreen(FlowPanel screen);
	void repaint();

    int getCursor();
    int getSelected();
    void setSelected(int index);
    void clear();
    int size();
}
