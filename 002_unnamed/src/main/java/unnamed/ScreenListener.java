/*
 * Callbacks a screen implements so its host can show, focus, activate, hide and refresh it, pass
 * menu, key and command events, and have it draw text or paint at a point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ScreenListener {
	void showScreen(PathState state, boolean animate, boolean clear);
	void onMenuSelect(ItemList list);
	void setFocused(boolean focused);

	boolean onKeyAction(Preferences prefs, PoiIconCache cache);
	void setActive(boolean active);
	void setVisible(boolean visible);

	void drawText(int x, int y, TextFont font, String text);
	void refresh();
	void showMessage(String message);
	void onCommand(IndexListener listener);
	void paintAt(Graphics g, int x, int y);
}
