/*
 * Focusable label item drawn on a filled, outlined rectangle that is taller and wider than the
 * label. The height is fixed in the constructor from the label's height plus padding, with extra
 * padding on pointer devices, and paintText draws the rectangle in highlighted or normal colours
 * before the parent draws the label. paintFrame draws nothing, so the rectangle is the item's only
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Label item drawn on a framed, filled rectangle.
 */
public final class Gauge extends LabelItem {
	/**
	 * The item's height
	 */
	private int itemHeight;
	
	public Gauge(Command cmd, String txt, WidgetModel listener){
		super(cmd, null, null, txt, listener);
		
		 align = 1;
		 boolean callAction = false;
		 // drawBackground starts false: the rectangle replaces the focus ring.
		 drawBackground = (callAction);
		 super.setFocusable(true);
		 
		// itemHeight is label height plus a vertical padding
		itemHeight = largeFont.getHeight() + 10;
		// Pointer devices get 10 extra pixels of height, so for example a 20-pixel label gives 30
		// or 40.
		if (AppCanvas.canvas.hasPointerEvents()) {
			itemHeight += 10;
		}
	}
	
	/**
	 * Draws a filled rectangle with an outline around the label, then the label.
	 * Focused items use the highlighted fill and border colours.
	 * @param g the Graphics object used for rendering.
	 * @param x the x in local coordinates.
	 * @param y the y in local coordinates.
	 * @param highlighted <code>true</code> if this item has focus; <code>false</code> otherwise.
	 */		
	protected final void paintText(Graphics g, int x, int y, int width, int height, boolean highlighted){
		// Move the rectangle left and up and add a small gap
		int rectX = x - 10 - 1;
		// The rectangle is centred vertically on the label. With itemHeight 30 and height 20, (30
		// - 20) >> 1 = 5, so rectY = y - 6. The shift binds looser than the subtraction.
		int rectY = y - (itemHeight - height >> 1) - 1;
	
		// Widen the rectangle on both sides
		int rectWidth = width + 20;

		// The rectangle uses the item's fixed height, not the height passed in, and the parent is
		// also given itemHeight when the label is drawn.
		int rectHeight = itemHeight;
			
		// Draw a rectangle filled with color
		if (highlighted) {
			// The themed background is drawn under the colour fill in both branches.
			CanvasHelper.getInstance().drawFadeTop(g, rectX, rectY, rectWidth, rectHeight, 0, 5);
			g.setColor(DisplaySettings.getLinkColor());
			g.fillRect(rectX, rectY, rectWidth, rectHeight);
			// Draw outline of the rectangle
			g.setColor(DisplaySettings.getVisitedColor());
			g.drawRect(rectX, rectY, rectWidth, rectHeight);
		} else {
			CanvasHelper.getInstance().drawFadeTop(g, rectX, rectY, rectWidth, rectHeight, 0, 5);
			g.setColor(DisplaySettings.getHeaderColor());
			// Draw a rectangle filled with color
			g.fillRect(rectX, rectY, rectWidth, rectHeight);
			// Draw outline of the rectangle
			g.setColor(DisplaySettings.getBorderColor());
			g.drawRect(rectX, rectY, rectWidth, rectHeight);
		}

    // Restore the color after the rectangle has been drawn
    g.setColor(getTextColor());

    // Render the label
    super.paintText(g, x, y, width, itemHeight, highlighted);
  }
  				
	/**
	 * Does nothing.
	 */	
	protected final void paintFrame(Graphics g, int highlighted) {
		// do nothing
	}    

	/**
	 * Adds space between this item and its neighbour.
	 * @return the height of this component plus some padding
	 */	
	public final int getHeight(int formWidth) {
			// 10 pixels are added below the item as spacing to the next one.
			return itemHeight + 10;
  }
}
