/*
 * Widget that draws a black horizontal line across the panel. layout places it 3 pixels below the
 * current row, gives it height 2*3+1 = 7, and adds that height to the panel's content height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Separator extends Widget {
	private static short padding3 = 3;

	public Separator(BaseItem owner) {
		super(owner);
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.drawLine(this.x, this.y, this.width, this.y);
	}

	public final void layout(FlowPanel panel) {
		this.y = panel.getRowY() + padding3;
		this.x = 0;
		this.height = (padding3 << 1) + 1;
		this.width = panel.maxX;
		panel.add(this);
		panel.contentHeight += this.height;
	}
}
