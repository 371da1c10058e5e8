/*
 * Interface for something that reports an item height and draws itself onto a Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {

    int getItemHeight();

    void draw(Graphics graphics, int selected);

}
