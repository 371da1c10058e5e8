/*
 * Screen base with five listener commands; commandAction maps each one to cancel, confirm, onDone
 * or openSettings.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class RouteProgressCommandScreen extends DetailItemBase {
	
	protected Command okCommand = new ListenerCommand(Labels.retryCommand, this);
	protected Command cancelCommand = new ListenerCommand(Labels.backCommand, this);
	protected Command helpCommand = new ListenerCommand(Labels.yesCommand, this);
	protected Command doneCommand = new ListenerCommand(Labels.noCommand, this);
	protected Command settingsCommand;

	public RouteProgressCommandScreen() {
		new ListenerCommand(Labels.unlabeledCommand, this);
		settingsCommand = new ListenerCommand(Labels.moreCommand, this);
	}

	public void commandAction(Command c, Displayable d) {
		if(c == cancelCommand) {
			cancel();
		} else
		if(c == okCommand) {
			confirm();
		} else
		if(c == doneCommand || c == helpCommand) {
            onDone();
		} else
		if(c == settingsCommand) {
			openSettings();
		} 
	}
	

	protected abstract void onDone();

	/** The back command leaves the screen. */
	protected final void cancel() {
		goBackAction();
	}

	/** The ok command switches between the map and the guide view (BaseCanvas.updateSoftKeys). */
	protected final void confirm() {
		updateSoftKeys();
	}

	/** The settings command opens the menu of the map (action 40). */
	protected final void openSettings() {
		showMenu();
	}
}
