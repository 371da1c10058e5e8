/*
 * Game menu screen that adjusts menuPanel commands, pauses and resumes the canvas and audio as the
 * screen is shown or left, and handles key code -5 itself. needsData, called by ScreenManager when
 * the screen is left, hides the menu and suspends MapCanvas, and onDisplay undoes that. The
 * key handler applies the context's selection mode to the selected region, or triggers the back
 * command when no selection is active and the game state is not interactive.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public final class MapScreen extends MapCommandScreen {
  
  /**
   * @param menuAction the command
   */
  protected final void addCommand(Command menuAction) {
    this.menuPanel.removeCommand(menuAction);
  }
  
  /**
   * @param menuAction the command
   */
  protected final void removeCommand(Command menuAction) {
    AppCanvas alcd = this.menuPanel;
    Command menu = menuAction;
    alcd.setCommandEnabled( menu, false );
  }
  
  /**
   * Replaces one command with another
   * @param oldCommand the command that should be replaced with the new command
   * @param newCommand the new command 
   */
  protected final void replaceCommand(Command oldCommand, Command newCommand) {
   Labels.addChoice(menuPanel, oldCommand, newCommand);
  }

  /**
   * Removes all the commands from this canvas
   */
  protected final void refreshMenu() {
      menuPanel.clearCommands();
  }
  
  public final void onDisplay(Display display) {
    // The parent's display handling runs first, then audio and the canvas are resumed, which is
    // the reverse of needsData.
    super.onDisplay(display);
    mapDisplay.setPaused(false);
    MapCanvas.setSuspended(false);
  }
  
  public final boolean needsData() {
    // The menu is hidden and the canvas suspended before the parent decides whether the screen's
    // cache slot is dropped.
    menuPanel.notifyState( false, false);
    mapDisplay.setPaused(true);
    MapCanvas.setSuspended(true);
    return super.needsData();
  }
  
    /**
     * Builds the options menu from the zoom commands and, if requested,
     * the high score command.
     * @param register
     */
  protected final void setCommandsEnabled(boolean register) {
    // The zoom commands always come first; the high score command is added only when register is
    // true.
    Vector itemsMenuOptions = new Vector();
    itemsMenuOptions.addElement(zoomInCommand);
    itemsMenuOptions.addElement(zoomOutCommand);
    
    if ( register ) {
      itemsMenuOptions.addElement(wholeRouteCommand);
    } else {
      itemsMenuOptions.removeElement(wholeRouteCommand);
    }

    this.extraCommand = new MenuCommand(StringTable.get((short) 853), 16, itemsMenuOptions);

    // This class's removeCommand disables the command on menuPanel rather than removing it.
    this.removeCommand(this.extraCommand);
  }

    /**
	 * Handles key code -5; other keys go to the parent class.
	 */
	public final boolean handleKey(int keyCode, int modifiers) {
		switch (keyCode) {
		case -5:
			int k;
			// Selection mode 1 applies the primary action and 2 the secondary; any other non-zero
			// mode does nothing.
			if ((k = context.getSelectionMode()) != 0) {
				RecordEntry route = appState.getCurrent();
				switch (k) {
				case 1:

					context.getRouteTimer().setStartPoint(route);
					break;

				case 2:

					context.getRouteTimer().setEndPoint(route);
					break;
				default:
					break;
				}
			} else if (!appState.isInteractive()) {
				// With no selection mode and a non-interactive game state, the key acts as the
				// primary command of the soft-key bar.
				commandAction(menuPanel.primaryCommand, null);
			}
			// Key -5 is always consumed, so the parent never sees it.
			return true;

		// proceed with normal key handling
		default:
			return super.handleKey(keyCode, modifiers);
		}
	}
}
