/*
 * Calls a map view controller (RenderController) offers its host: give it data source and icon
 * cache, start, redraw, reset and stop rendering, set label, 3D and day flags, pass route input and
 * paint it at a point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ScreenListener {
	void redraw(PathState state, boolean animate, boolean clear);
	void handleInput(ItemList list);
	void setSmooth(boolean focused);

	boolean setSources(MapEngine prefs, PoiIconCache cache);
	void setPaused(boolean active);
	void setInverted(boolean visible);

	void startRender(int x, int y, TextFont font, String text);
	void stop();
	void resetRender(String message);
	void setOptions(IndexListener listener);
	void paint(Graphics g, int x, int y);
}
