/*
 * Widget with a fixed rectangle that draws its string at the top-left corner in the inherited font
 * and color; layout does nothing, so the bounds stay as constructed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget {

	 private String text;

	 public TextLabel(BaseItem item, String text, int x, int y, int width, int height) {
		 super(item);
		 this.x = x;
		 this.y = y;
		 this.width = width;
		 this.height = height;
		 this.text = text;
	 }

	 public final void paint(Graphics g) {
		 g.setFont(this.font);
		 g.setColor(this.color);
		 g.drawString(this.text, this.x, this.y, 20); // 20 = TOP | LEFT
	 }

	 public final void layout(FlowPanel panel) {
	 }
}
