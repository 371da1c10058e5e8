/*
 * Declares a text count, lookup by text, and drawing text inside a rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface TextPainter {
	int getCount();

	int indexOf(String text);

	void drawText(Graphics graphics, String text, int x, int y, int width, int height);
}
