/*
 * Draws a vertical separator five pixels wide as three one-pixel lines in the inherited top,
 * middle and bottom colours, with each row's height supplied by an IntMapper.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A separator drawn as three adjacent vertical lines in different colors
 */
public final class TripleLineSeparator extends DividerItem {
  private IntMapper model;

  public TripleLineSeparator(IntMapper mapper) {
    this(mapper, null);
  }

  private TripleLineSeparator(IntMapper model, WidgetModel widgetModel) {
    super(null);

    this.model = model;
  }

  public final int getHeight(int index) {
    return this.model.map(index);
  }

  public final int getWidth(int index) {
    return 5;
  }

  protected final void paintContent(Graphics graphics, int selectedIndex, boolean isSelected) {
    int lineX = this.x + 1;
    int topY = this.y;
    // The end y is inclusive, so a height of 4 at y 10 draws rows 10 to 13; the lines sit at x+1
    // to x+3, inside the fixed width of 5.
    int h = this.y + this.getHeight(selectedIndex) - 1;

    graphics.setColor(this.topColor);
    graphics.drawLine(lineX, topY, lineX, h);

    graphics.setColor(this.middleColor);
    graphics.drawLine(lineX + 1, topY, lineX + 1, h);

    graphics.setColor(this.bottomColor);
    graphics.drawLine(lineX + 2, topY, lineX + 2, h);
  }
}
