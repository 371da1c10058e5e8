/*
 * Title bar that fills its row with a background colour and draws a line along the bottom edge. It
 * then draws the icon, the title text in a bitmap font, and an optional label in the bold system
 * font to the right of the text, bottom-aligned with it. The public constructor passes a null
 * model, so its colours are the defaults. The private constructor can take the colours from a
 * WidgetModel. getPreferredHeight sets the height for both layout and painting.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title bar showing an icon, a bitmap-font text and an optional label.
 */
public final class MapLabel extends FormTitle {

	private static final Font labelFont = Font.getFont(0, 1, 0);

	private static final int labelFontHeight = labelFont.getHeight();

	/**
	 * The bitmap font is loaded once, when the class is initialized, from the jar resource.
	 */
	private static final BitmapFont mapFont = BitmapFont.getFont("/mapfont.bmf");

	private static final int mapFontHeight = mapFont.getHeight();

	private String label;

	private int minHeight;

	private int backgroundColor, lineColor, textColor;

	public MapLabel(String prefix, Image isCheckForUpdatesAvailable, int minHeight) {
		this(prefix, isCheckForUpdatesAvailable, minHeight, null);
	}

	private MapLabel(String prefix, Image isCheckForUpdatesAvailable,
			int minHeight, WidgetModel model) {
		super(prefix, isCheckForUpdatesAvailable);
		this.minHeight = minHeight;
		// Default colours
		backgroundColor = 0x5b8424;
		lineColor = 0x507921;
		textColor = 0xffffff;

		if (model != null) {
			Integer valueObj;
			// Each colour is overridden only when the model holds that integer. The text colour is
			// taken from model.state whenever a model is given.
			if ((valueObj = model.getInteger(61)) != null) {
				backgroundColor = valueObj;
			}
			if ((valueObj = model.getInteger(54)) != null) {
				lineColor = valueObj;
			}
			textColor = model.state;
		}
	}

	protected final int getAvailableWidth() {
		return CanvasHelper.getInstance().getWidth();
	}

	/**
	 * Returns a height allowing two line text, or the image height if the
	 * widget is taller than that.
	 */
	public final int getPreferredHeight() {
		// With font heights of 10 and 14, a minHeight of 20 grows to 24. A minHeight of 40 with a
		// 30-pixel image shrinks to 30. A minHeight of 40 with no image stays 40.
		int h = minHeight;
		int i = mapFontHeight + labelFontHeight;
		if (h < i) {
			h = i;
		} else if (image != null && image.getHeight() < h) {
			h = image.getHeight();
		}
		return h;
	}

	public final void setLabel(String thelabel) {
		label = thelabel;
	}

	public final void paint(Graphics graphics) {
		int x = getX();
		int y = getY();
		int w = CanvasHelper.getInstance().getWidth();
		int h = getPreferredHeight();

		graphics.setColor(backgroundColor);
		graphics.fillRect(x, y, w, h);

		graphics.setColor(lineColor);
		graphics.drawLine(x, y + h, x + w, y + h);

		int textX = 0;

		int textY;
		// Centres the two text lines in the bar. For h 40 and fonts totalling 24 this gives 8,
		// which is then raised to y whenever y is larger.
		if ((textY = (h - (mapFontHeight + labelFontHeight)) >> 1) < y) {
			textY = y;
		}

		Image image;
		if ((image = getIcon()) != null) {
			textX = 2;
			// Outside full screen, the icon moves right past the left image plus 2 pixels.
			if (!CanvasHelper.getInstance().isFullScreen()) {
				textX += 2 + (getLeftImage() != null ? getLeftImage().getWidth() : 0);
			}
			// Subtraction binds before the shift, so the icon is centred vertically: h 40 with a
			// 24-pixel icon draws it at y + 8.
			graphics.drawImage(image, textX, y + (h - image.getHeight() >> 1),
					0x10 | 0x4);
			textX += image.getWidth() + 2;
		} else {
			textX = 2;
		}

		// The extra "n" leaves one glyph of gap between the bitmap text and the label.
		int width = mapFont.getStringWidth(text + "n");

		graphics.setColor(textColor);

		mapFont.drawString(graphics, text, textX, textY, 0x10 | 0x4);
		textY += mapFontHeight;

		if (label != null) {
			graphics.setFont(labelFont);
			// textY now marks the bottom of the bitmap line, and the LEFT | BOTTOM anchor aligns
			// the label's bottom with it.
			graphics.drawString(label, textX + width, textY, 4 | 0x20);
		}

		// Decorations are painted last, so they lie over the text.
		paintDecorations(graphics, w);
	}

}
