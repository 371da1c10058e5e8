/*
 * Declares a command bar with an openable menu and a more state. Callers hand it a command vector,
 * forward key and pointer events, set visibility and auto-close on key or pointer, and paint it.
 * As a ValueListener it also receives values.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface ListScreenApi extends ValueListener {
	
	void setCommands(Vector items, Command command, boolean flag);

	int getBarHeight();

	boolean isOpen();

	boolean hitTest(int x, int y);

	boolean pointerDragged(int x, int y);

	boolean pointerReleased(int x, int y);

	boolean handleKey(int keyCode);

	boolean handleKeyIfOpen(int keyCode);

	boolean isMoreOpen();

	void setVisible(boolean visible, boolean autoCloseOnKey);

	void setAutoCloseOnPointer(boolean autoCloseOnPointer);

	void setAutoCloseOnKey(boolean autoCloseOnKey);

	boolean isMenuOpen();

	void hide(boolean scheduleAutoClose);

	void paint(Graphics graphics);
	
}
