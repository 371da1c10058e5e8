/*
 * Screen contract adding to Repainter a display setter, screen size, an active flag and a repaint
 * request.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public interface Refreshable extends Repainter {

  public void setDisplay(Display display);

  public int getWidth();

  public int getHeight();

  public boolean isActive();

  public void repaintScreen();

}
