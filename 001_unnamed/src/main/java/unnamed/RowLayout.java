package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RowLayout extends Widget {
  public RowLayout(BaseItem item) {
    super(item);
  }

  // Moves the panel's cursor to the start of the next row.
  public final void layoutRow(FlowPanel panel) {
    panel.cursorX = panel.leftMargin;
    panel.cursorY = panel.getRowBottom() + 1;
  }

  public final void paintEmpty(Graphics g) {}
}
