/*
 * Forwards a command to the wrapped listener only when the displayable that raised it is the one
 * the display currently shows. The check and the forwarded call both run while holding the
 * display's lock.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ActiveScreenCommandListener implements CommandListener {

	private CommandListener delegate;
	private Display display;

	public ActiveScreenCommandListener(CommandListener delegate, Display display) {
		this.delegate = delegate;
		this.display = display;
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		synchronized(display){
			if(displayable == display.getCurrent()){
				delegate.commandAction(command,  displayable);
			}
		}
	}

}
