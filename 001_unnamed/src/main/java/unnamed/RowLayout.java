package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RowLayout extends Widget {
  public RowLayout(BaseItem item) {
    super(item);
  }

  // Moves the panel's cursor to the start of the next row.
  public final void layout(FlowPanel panel) {
    panel.cursorX = panel.leftX;
    panel.cursorY = panel.getRowY() + 1;
  }

  public final void paint(Graphics g) {}
}
