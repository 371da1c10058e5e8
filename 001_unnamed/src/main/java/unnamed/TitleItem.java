/*
 * Header row that shows the screen's statusText, read afresh on each paint, at x 4 and y 2 with
 * anchor 20 (top-left), inside 2 px padding above and below. Text wider than the row is truncated;
 * the color is the style's state, or black when no style is set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Title listitem implementation.
 */
final class TitleItem extends ListItem {
  private final RouteProgressScreen screen;

  public TitleItem(RouteProgressScreen screen, 
		   Command command, 
		   String name, 
		   WidgetModel model) {

    super(null, name, null);
    this.screen = screen;
    setColors(16579839, 12440544);
    
    setTextColor(DisplaySettings.getBorderColor());
  }

  protected final int getContentHeight() {
    return 2 + font.getHeight() + 2;
  }

  protected final void paintContent(Graphics g, int width) {
    String label = this.screen.statusText;
    if (this.font.stringWidth(label) > width) {
      label = CanvasHelper.getInstance().truncateText(label, width, this.font);
    }
    
    int color = 0;
    if (getStyle() != null) {
      color = getStyle().state;
    }
    g.setColor(color);
    g.setFont(this.font);
    g.drawString(label, 4, 2, 20);
  }
}
