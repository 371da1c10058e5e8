/*
 * Shared singleton of drawing and text-layout helpers for a MIDP canvas. Screen dimensions arrive
 * through onValueChanged and drive both the clipping in the drawRGB-based fill routines and the
 * size of one shared pixel buffer. That buffer is repainted to the requested color only when its
 * first entry differs. Line-based helpers draw chamfered or bevelled frames, gradients and outer
 * borders, with a 4-bit mask selecting left, top, right and bottom. Text helpers split on line
 * breaks and wrap or truncate by font width, and a lazily created static Timer runs scheduled
 * tasks.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CanvasHelper
	implements ValueListener
{
	/**
	 * Separators given to StringSplitter.splitAny, so both newline and carriage return start a new
	 * line in wrapText and truncateText.
	 */
	private static final String[] lineBreaks = new String[] {"\n", "\r"};
	/**
	 * Built eagerly and returned by getInstance; the constructor is private, so this is the only
	 * instance.
	 */
	private static final CanvasHelper instance = new CanvasHelper();
	/**
	 * Lower-cased vendor string that isNokiaE90 looks for inside the lower-cased platform
	 * property.
	 */
	private static final String vendorName = new StringBuffer().append("Nokia").toString().toLowerCase();

	static {
		new StringBuffer().append(vendorName).append("E90".toLowerCase());
	}

	/**
	 * About 0.7071; for radius 20, drawTransparentCircle computes an inset of 14, where the
	 * circle's inscribed square begins.
	 */
	private static final double sin45 = Math.sin(Math.PI / 4);

	/**
	 * offset plus height is the lower row limit that drawShadowRows and drawClippedRows test
	 * against before drawing a row.
	 */
	private int mode, offset, width, height, halfWidth, halfHeight;
	/**
	 * Read once per instance and lower-cased in the constructor when present, so the vendor match
	 * ignores case.
	 */
	private String platform = System.getProperty("microedition.platform");
	/**
	 * Scratch ARGB array shared by every fill routine and grown by ensureBuffer; each routine
	 * overwrites it with its own color or alpha, so its contents carry no meaning between calls.
	 */
	private int[] pixelBuffer;
	private boolean enabled, inverted;
	private boolean fullScreen;
	/**
	 * Cap pixels for drawTransparentCircle, kept with cachedWidth, cachedHeight and cachedColor so
	 * they are only rasterised again when the size or color changes.
	 */
	private int[] circleBuffer;
	private int cachedColor;
	private int cachedWidth, cachedHeight;

	/**
	 * Created by whichever scheduleTask overload runs first, then shared by every later task.
	 */
	private static Timer timer;

	private CanvasHelper()
	{
		// The property can be absent, in which case lower-casing is skipped.
		if (platform != null) {
			platform = platform.toLowerCase();
		}
	}

	public static CanvasHelper getInstance()
	{
		return instance;
	}

	/**
	 * Stores the new screen size and its halves; a width of 240 gives a halfWidth of 120.
	 */
	public final void onValueChanged(int width, int height) {
		this.width = width;
		this.height = height;
		this.halfWidth = width >> 1;
		this.halfHeight = height >> 1;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return this.mode;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final boolean isTallScreen()
	{
		// Fixed 500-pixel threshold applied to the stored height.
		return this.height >= 500;
	}

	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public final boolean isFullScreen() {
		return this.fullScreen;
	}

	public final boolean isNokiaE90()
	{
		// Matches only the lower-cased vendor part, so any platform string that contains it
		// returns true.
		return this.platform.indexOf(vendorName) >= 0;
	}

	public final boolean isNokia()
	{
		return this.isNokiaE90();
	}

	/**
	 * Delegates with radius 3 and mask 15 (all four sides), drawing in whatever color graphics
	 * currently holds.
	 */
	public final void drawCorners(Graphics graphics, int x, int y, int w, int h, int color) {
		drawCornersMasked(graphics, x, y, w, h, 3, 15);
	}

	/**
	 * Draws a one-pixel outline in which each corner where two enabled sides meet becomes a
	 * diagonal; bits 1, 2, 4 and 8 of corners enable left, top, right and bottom.
	 */
	public final void drawCornersMasked(Graphics graphics, int x, int y, int w, int h, int radius, int corners) {
		boolean left = (corners & 0x1) == 1;
		boolean top = (corners & 0x2) == 2;
		boolean right = (corners & 0x4) == 4;
		boolean bottom = (corners & 0x8) == 8;
		int topX = x;
		int bottomX = x;
		int leftY = y;
		int rightY = y;
		int topLength;
		// Edges span w - 1 and h - 1, so they run from the box's first pixel to its last.
		int bottomLength = topLength = w - 1;
		int leftLength;
		int rightLength = leftLength = h - 1;
		// Each cut corner shortens both edges it joins by cut; with radius 3 and w 20, a top edge
		// with both top corners cut starts at x + 2 and spans 15, ending at x + 17.
		int cut = radius - 1;
		if (left && top) {
			topX = x + cut;
			topLength -= cut;
			leftY = y + cut;
			leftLength -= cut;
		}

		if (right && top) {
			topLength -= cut;
			rightY = y + cut;
			rightLength -= cut;
		}

		if (left && bottom) {
			bottomX = x + cut;
			bottomLength -= cut;
			leftLength -= cut;
		}

		if (right && bottom) {
			bottomLength -= cut;
			rightLength -= cut;
		}

		if (top) {
			LineDrawer.drawThickLine(graphics, topX, y, topX + topLength, y, 1);
		}

		if (bottom) {
			LineDrawer.drawThickLine(graphics, bottomX, y + h - 1, bottomX + bottomLength, y + h - 1, 1);
		}

		if (left) {
			LineDrawer.drawThickLine(graphics, x, leftY, x, leftY + leftLength, 1);
		}

		if (right) {
			LineDrawer.drawThickLine(graphics, x + w - 1, rightY, x + w - 1, rightY + rightLength, 1);
		}

		// The diagonals join the shortened edge ends, running cut pixels in each direction.
		if (left && top) {
			LineDrawer.drawThickLine(graphics, x, y + cut, x + cut, y, 1);
		}

		if (right && top) {
			LineDrawer.drawThickLine(graphics, topX + topLength, y, x + w - 1, y + cut, 1);
		}

		if (left && bottom) {
			LineDrawer.drawThickLine(graphics, x, y + cut + leftLength, x + cut, y + h - 1, 1);
		}

		if (right && bottom) {
			LineDrawer.drawThickLine(graphics, bottomX + bottomLength, y + h - 1, x + w - 1, rightY + rightLength, 1);
		}

	}

	/**
	 * Fills the box in the color graphics currently holds, its four corners cut diagonally as
	 * drawCornersMasked cuts them for the same radius.
	 */
	public final void fillRoundRect(Graphics graphics, int x, int y, int w, int h, int radius) {
		int cut = radius - 1;
		for (int i = 0; i < cut; i++) {
			int inset = cut - i;
			graphics.fillRect(x + inset, y + i, w - 2 * inset, 1);
			graphics.fillRect(x + inset, y + h - 1 - i, w - 2 * inset, 1);
		}
		graphics.fillRect(x, y + cut, w, h - 2 * cut);
	}

	/**
	 * Fills a circle whose bounding square of side 2·radius starts at (x, y), then outlines it.
	 * drawRows fills the inscribed square, and one cached cap image is drawn row by row above and
	 * below it and transposed left and right of it. With radius 20, the inset is 14, the cap is
	 * 28×6, and the square starts at x + 6.
	 */
	public final void drawTransparentCircle(Graphics graphics, int x, int y, int radius, int color, int borderColor) {
		int inset = (int)((float)radius * sin45);
		int arcWidth = inset << 1;
		// The cap width is limited to the screen width stored by onValueChanged.
		if (arcWidth > this.width) {
			arcWidth = this.width;
		}
		int arcHeight = radius - inset;
		boolean sizeChanged = this.cachedWidth != arcWidth || this.cachedHeight != arcHeight;
		// A size change rebuilds the cap image, while a color change alone only recolors the
		// cached pixels.
		if (sizeChanged || this.cachedColor != color) {
			if (sizeChanged) {
				// cache arc image
				try {
					Image image = Image.createImage(arcWidth, arcHeight);
					Graphics imageGraphics = image.getGraphics();
					imageGraphics.setColor(0);
					imageGraphics.fillRect(0, 0, arcWidth, arcHeight);
					imageGraphics.setColor(color);
					// The circle is shifted left by arcHeight so its centre falls at the image's
					// middle column, and the image keeps only the cap above the inscribed square.
					imageGraphics.fillArc(0 - arcHeight, 0, radius << 1, radius << 1, 0, 360);
					this.circleBuffer = new int[arcWidth * arcHeight];
					image.getRGB(this.circleBuffer, 0, arcWidth, 0, 0, arcWidth, arcHeight);
				} catch (Error e) {
					System.out.println(new StringBuffer().append("UIUtil.drawTransparentCircle() ERROR image size [").append(arcWidth).append("x").append(arcHeight).append("]: ").append(e).toString());
					// An Error raised while building the image is logged and clears the buffer, so
					// only the outline gets drawn.
					this.circleBuffer = null;
				}
				// The sizes are recorded even after a failure, so the same size is not attempted
				// again until it changes.
				this.cachedWidth = arcWidth;
				this.cachedHeight = arcHeight;
			}

			// update color
			if(this.circleBuffer != null) {
				for (int index = 0; index < this.circleBuffer.length; index++) {
					// Masking with 0xFFFFFF drops alpha, so a pixel counts as background only when
					// its RGB is black; background becomes fully transparent 0.
					int rgb = this.circleBuffer[index] & 16777215;
					this.circleBuffer[index] = rgb == 0 ? 0 : color;
				}
			}
			this.cachedColor = color;
		}

		// The square fill covers inset·2 + 1 pixels per side, starting cachedHeight in from x and
		// y.
		if(this.circleBuffer != null) {
			// draw circle for filling
			drawRows(graphics, x + this.cachedHeight, y + this.cachedHeight, this.cachedWidth + 1, this.cachedWidth + 1, color);

			// draw circle
			int screenWidth = this.width;
			int screenHeight = this.height;

			// Each cap row is drawn four times: as-is at the top, mirrored about y + radius at the
			// bottom, and as a column (scanlength 1) on the left and right, mirrored about x +
			// radius.
			for (int row = 0; row < this.cachedHeight; row++) {
				int drawX = x + this.cachedHeight;
				int drawY = y + row;
				// Rows entirely beyond the screen on either side are skipped; the others rely on
				// the Graphics clip.
				if (drawX < screenWidth && drawX > -this.cachedWidth && drawY < screenHeight && drawY > -this.cachedHeight) {
					graphics.drawRGB(this.circleBuffer, row * this.cachedWidth, this.cachedWidth, drawX, drawY, this.cachedWidth, 1, true);
				}

				drawX = x + this.cachedHeight;
				drawY = y + this.cachedWidth + this.cachedHeight + this.cachedHeight - row;
				if (drawX < screenWidth && drawX > -this.cachedWidth && drawY < screenHeight && drawY > -this.cachedHeight) {
					graphics.drawRGB(this.circleBuffer, row * this.cachedWidth, this.cachedWidth, drawX, drawY, this.cachedWidth, 1, true);
				}

				drawX = x + row;
				drawY = y + this.cachedHeight;
				if (drawX < screenWidth && drawX > -this.cachedHeight && drawY < screenHeight && drawY > -this.cachedWidth) {
					graphics.drawRGB(this.circleBuffer, row * this.cachedWidth, 1, drawX, drawY, 1, this.cachedWidth, true);
				}

				drawX = x + this.cachedWidth + this.cachedHeight + this.cachedHeight - row;
				drawY = y + this.cachedHeight;
				if (drawX < screenWidth && drawX > -this.cachedHeight && drawY < screenHeight && drawY > -this.cachedWidth) {
					graphics.drawRGB(this.circleBuffer, row * this.cachedWidth, 1, drawX, drawY, 1, this.cachedWidth, true);
				}
			}
		}

		// The outline is drawn last so it lies over the fill and the caps.
		graphics.setColor(borderColor);
		graphics.drawArc(x, y, radius << 1, radius << 1, 0, 360);
	}

	/**
	 * Fills a w×h box in color one drawRGB row at a time from the shared buffer, with the top and
	 * bottom three rows shortened.
	 */
	public final void drawShadowRows(Graphics graphics, int x, int y, int w, int h, int reserved, int color) {
		int screenWidth = this.width;
		int screenHeight = this.height;
		int bottom = this.offset + this.height;
		// The buffer is sized from the screen, so any row clipped to the screen width fits in it.
		this.ensureBuffer(screenWidth, screenHeight);
		// The buffer is always filled uniformly, so a matching first entry means every entry
		// already holds color.
		if (this.pixelBuffer[0] != color) {
			for (int index = 0; index < this.pixelBuffer.length; index++) {
				this.pixelBuffer[index] = color;
			}
		}

		// The vertical translation is removed here and added back into each row's y, then restored
		// after the loop; the row tests below compare untranslated y with 0 and offset + height.
		int translateY = graphics.getTranslateY();
		graphics.translate(0, -translateY);

		for (int row = 0; row < h; row++) {
			int rowX = x;
			int rowWidth = w;
			// the first and last three rows are shortened to round the corners
			if (row < 3) {
				// Row 0 is inset 3 pixels per side and row 2 by 1; with w 20, row 0 starts at x +
				// 3 and is 14 wide.
				rowX = x + (3 - row);
				rowWidth = w - (3 - row << 1);
			} else if (row >= h - 3) {
				// Here the inset is 1 at row h - 3 and rises to 3 at the last row.
				rowX = x + (row - (h - 4));
				rowWidth = w - (row - (h - 4) << 1);
			}

			// Horizontal clipping to the screen; a row pushed fully off the screen ends with a
			// width of 0 or less and is skipped below.
			if (rowX < 0) {
				rowWidth += rowX;
				rowX = 0;
			}

			if (rowX + rowWidth > screenWidth) {
				rowWidth = screenWidth - rowX;
			}

			if (y + row >= 0 && y + row < bottom && rowWidth > 0) {
				graphics.drawRGB(this.pixelBuffer, 0, rowWidth, rowX, y + translateY + row, rowWidth, 1, true);
			}
		}

		graphics.translate(0, translateY);
	}

	/**
	 * Plain pass-through to drawClippedRows; drawTransparentCircle uses it for its square.
	 */
	public final void drawRows(Graphics graphics, int x, int y, int wdt, int ht, int color) {
		drawClippedRows(graphics, x, y, wdt, ht, color);
	}

	public final void drawBorder(Graphics graphics, int x, int y, int wdt, int ht, int fillColor, int borderColor) {
		drawClippedRows(graphics, x, y, wdt, ht, fillColor);
		graphics.setColor(borderColor);
		// drawRect with wdt - 1 and ht - 1 outlines exactly the wdt×ht area that was filled.
		graphics.drawRect(x, y, wdt - 1, ht - 1);
	}

	/**
	 * Fills a rectangle by reading the same run of the uniform buffer for strips of four, then
	 * two, then single rows, after clipping x and width to the screen once. For h 10 the strips
	 * are 4, 4, 1, 1; for h 4 they are 2, 1, 1.
	 */
	private void drawClippedRows(Graphics graphics, int x, int y, int w, int h, int color) {
		int screenWidth = this.width;
		int screenHeight = this.height;
		int bottom = this.offset + this.height;
		this.ensureBuffer(screenWidth, screenHeight);
		if (this.pixelBuffer[0] != color) {
			for (int index = 0; index < this.pixelBuffer.length; index++) {
				this.pixelBuffer[index] = color;
			}
		}

		int translateY = graphics.getTranslateY();
		graphics.translate(0, -translateY);
		int clippedX = x;
		int clippedWidth = w;
		if (x < 0) {
			clippedWidth += x;
			clippedX = 0;
		}

		if (clippedX + clippedWidth > screenWidth) {
			clippedWidth = screenWidth - clippedX;
		}

		int row = 0;

		while (true) {
			// draw in blocks of 4, then 2, then single rows
			if (h >= 4) {
				// Stops while row < h - 4, so the following loops always receive the last four
				// rows or fewer.
				for (row = 0; row < h - 4; row += 4) {
					if (y + row >= 0 && y + row < bottom) {
						graphics.drawRGB(this.pixelBuffer, 0, clippedWidth, clippedX, y + row + translateY, clippedWidth, 4, true);
					}
				}
			}

			if (h >= 2) {
				for (; row < h - 2; row += 2) {
					if (y + row >= 0 && y + row < bottom) {
						graphics.drawRGB(this.pixelBuffer, 0, clippedWidth, clippedX, y + row + translateY, clippedWidth, 2, true);
					}
				}
			}

			if (h >= 1) {
				while (row < h) {
					if (y + row >= 0 && y + row + 1 <= bottom) {
						graphics.drawRGB(this.pixelBuffer, 0, clippedWidth, clippedX, y + row + translateY, clippedWidth, 1, true);
					}

					row++;
				}
			}

			// Translation is restored before the only return; the enclosing loop body always ends
			// here.
			graphics.translate(0, translateY);
			return;
		}
	}

	/**
	 * Fills a w×h box in the current color with 3-pixel stepped corners: wedges drawn line by
	 * line, then a full-height centre column and two side strips. With w 20 and h 10, the centre
	 * spans x + 3 to x + 16 and the strips cover rows y + 3 to y + 6.
	 */
	public final void drawBevelFrame(Graphics graphics, int x, int y, int w, int h, int reserved) {
		int cornerSize = 3;
		int innerWidth = w - (cornerSize << 1);
		int innerHeight = h - (cornerSize << 1);
		int cornerEnd = 2;

		int step;
		// Top wedges widen from 1 pixel at y to 3 at y + 2, and the bottom wedges narrow back,
		// giving 45-degree corners.
		for (step = 0; step < cornerSize; step++) {
			graphics.drawLine(x + cornerEnd - step, y + step, x + cornerEnd, y + step);
		}

		for (step = 0; step < cornerSize; step++) {
			graphics.drawLine(x + cornerSize + innerWidth, y + step, x + cornerSize + innerWidth + step, y + step);
		}

		for (step = 0; step < cornerSize; step++) {
			graphics.drawLine(x + step, y + cornerSize + innerHeight + step, x + cornerEnd, y + cornerSize + innerHeight + step);
		}

		for (step = 0; step < cornerSize; step++) {
			graphics.drawLine(x + (w - 1) - step, y + cornerSize + innerHeight + step, x + cornerSize + innerWidth, y + cornerSize + innerHeight + step);
		}

		graphics.fillRect(x + cornerSize, y, innerWidth, h);
		graphics.fillRect(x, y + cornerSize, cornerSize, innerHeight);
		graphics.fillRect(x + cornerSize + innerWidth, y + cornerSize, cornerSize, innerHeight);
	}

	/**
	 * Draws a translucent black shadow outside the right and bottom edges, one line each per step,
	 * each step one pixel further out. Alpha is 128 - (128 / steps) · step, with the division done
	 * first; steps 4 gives 128, 96, 64, 32, and steps 0 draws nothing.
	 */
	public final void drawFadeTop(Graphics graphics, int x, int y, int w, int h, int reserved, int steps) {
		this.ensureBuffer(this.width, this.height);

		for (int step = 0; step < steps; step++) {
			int alpha = (128 - 128 / steps * step) << 24;
			// Pixels carry only alpha and zero RGB, and the buffer is refilled only when the alpha
			// changes.
			if (this.pixelBuffer[0] != alpha) {
				for (int index = 0; index < this.pixelBuffer.length; index++) {
					this.pixelBuffer[index] = alpha;
				}
			}

			if (h > 0) {
				this.drawRGBClipped(graphics, this.pixelBuffer, 0, 1, x + w + step, y + step + 1, 1, h - 1);
			}

			if (w > 0) {
				this.drawRGBClipped(graphics, this.pixelBuffer, 0, w, x + step + 1, y + h + step, w, 1);
			}
		}
	}

	/**
	 * drawRGB (with alpha) of rgb, clipped to the screen as MIDP clips it: MicroEmulator's
	 * drawRGB writes straight into its screen image, past the translation, and throws past its
	 * edge. As in drawShadowRows, the translation is taken out for the call and put back; the
	 * offset moves with the clipped-off columns and rows.
	 */
	final void drawRGBClipped(Graphics graphics, int[] rgb, int offset, int scanlength, int x, int y, int w, int h) {
		int translateX = graphics.getTranslateX();
		int translateY = graphics.getTranslateY();
		x += translateX;
		y += translateY;
		int right = Math.min(x + w, this.width);
		int bottom = Math.min(y + h, this.offset + this.height);
		int left = Math.max(x, 0);
		int top = Math.max(y, 0);
		if (right > left && bottom > top) {
			graphics.translate(-translateX, -translateY);
			graphics.drawRGB(rgb, offset + (left - x) + (top - y) * scanlength, scanlength, left, top, right - left, bottom - top, true);
			graphics.translate(translateX, translateY);
		}
	}

	/**
	 * Shades inside the top and left edges in exactly four layers with alpha 128, 96, 64 and 32.
	 * Layer n's column starts at (x + n, y + n + 1) and is h - 1 - n tall; its row starts at (x +
	 * n, y + n) and is w - n wide.
	 */
	public final void drawFadeBand(Graphics graphics, int x, int y, int w, int h, int reserved, int steps) {
		this.ensureBuffer(this.width, this.height);

		for (int step = 0; step < 4; step++) {
			int alpha = (128 - step * 32) << 24;
			if (this.pixelBuffer[0] != alpha) {
				for (int index = 0; index < this.pixelBuffer.length; index++) {
					this.pixelBuffer[index] = alpha;
				}
			}

			if (h > 0) {
				this.drawRGBClipped(graphics, this.pixelBuffer, 0, 1, x + step, y + step + 1, 1, h - 1 - step);
			}

			if (w > 0) {
				this.drawRGBClipped(graphics, this.pixelBuffer, 0, w, x + step, y + step, w - step, 1);
			}
		}
	}

	/**
	 * One line per row, colored at row / h; the last row uses (h - 1) / h, so toColor itself is
	 * never reached. From black to 0x0000FF with h 4, the blue values are 0, 63, 127 and 191.
	 */
	public final void drawVerticalGradient(Graphics graphics, int x, int y, int w, int h, int fromColor, int toColor) {
		for (int row = 0; row < h; row++) {
			graphics.setColor(blendColor(fromColor, toColor, row, h));
			graphics.drawLine(x, y + row, x + w - 1, y + row);
		}

	}

	public final void drawGradientRect(Graphics graphics, int x, int y, int w, int h, int radius, int fromColor, int toColor) {
		// Mask 15 cuts all four corners.
		drawGradientRectMasked(graphics, x, y, w, h, radius, fromColor, toColor, 15);
	}

	/**
	 * Gradient fill whose corners become diagonals where both adjoining mask bits are set,
	 * shortening the rows within cut of the top or bottom.
	 */
	public final void drawGradientRectMasked(Graphics graphics, int x, int y, int w, int h, int radius, int fromColor, int toColor, int corners) {
		boolean left = (corners & 0x1) == 1;
		boolean top = (corners & 0x2) == 2;
		boolean right = (corners & 0x4) == 4;
		boolean bottom = (corners & 0x8) == 8;

		for (int row = 0; row < h; row++) {
			graphics.setColor(blendColor(fromColor, toColor, row, h));
			int length;
			int startX = x;
			int endX = x + w - 1;
			int cut = radius - 1;
			// Top rows are indented cut - row: with radius 3 and w 20 and all corners set, row 0
			// runs from x + 2 to x + 17.
			if (row <= cut) {
				int indent = cut - row;
				length = w;
				if (left && top) {
					startX = x + indent;
					length = w - indent;
				}

				if (right && top) {
					// With startX already moved by indent, this yields x + w - indent - 1,
					// mirroring the left indent.
					endX = startX + (length - indent) - 1;
				}
			} else if (row >= h - cut - 1) {
				// The indent grows from 0 at row h - cut - 1 to cut at the last row.
				int indent = row - (h - cut - 1);
				length = w;
				if (left && bottom) {
					startX = x + indent;
					length = w - indent;
				}

				if (right && bottom) {
					endX = startX + (length - indent) - 1;
				}
			}

			graphics.drawLine(startX, y + row, endX, y + row);
		}

	}

	/**
	 * Draws thickness rings just outside the box, ring 0 adjoining it and each ring colored at
	 * ring / thickness from fromColor toward toColor. Where both sides of a corner are enabled,
	 * each line is extended by ring + 1 so neighbouring lines meet; ring 0 shares the pixel (x -
	 * 1, y - 1).
	 */
	public final void drawOuterBorder(Graphics graphics, int x, int y, int w, int h, int fromColor, int toColor, int thickness, int sides) {
		boolean left = (sides & 0x1) == 1;
		boolean top = (sides & 0x2) == 2;
		boolean right = (sides & 0x4) == 4;
		boolean bottom = (sides & 0x8) == 8;

		for (int ring = 0; ring < thickness; ring++) {
			graphics.setColor(blendColor(fromColor, toColor, ring, thickness));
			int topLeftExtent = 0;
			int topRightExtent = 0;
			int bottomLeftExtent = 0;
			int bottomRightExtent = 0;
			if (left && top) {
				topLeftExtent = ring + 1;
			}

			if (right && top) {
				topRightExtent = ring + 1;
			}

			if (left && bottom) {
				bottomLeftExtent = ring + 1;
			}

			if (right && bottom) {
				bottomRightExtent = ring + 1;
			}

			if (left) {
				graphics.drawLine(x - ring - 1, y - topLeftExtent, x - ring - 1, y + h + bottomLeftExtent - 1);
			}

			if (top) {
				graphics.drawLine(x - topLeftExtent, y - ring - 1, x + w + topRightExtent - 1, y - ring - 1);
			}

			if (right) {
				graphics.drawLine(x + w + ring, y - topRightExtent, x + w + ring, y + h + bottomRightExtent - 1);
			}

			if (bottom) {
				graphics.drawLine(x - bottomLeftExtent, y + h + ring, x + w + bottomRightExtent - 1, y + h + ring);
			}
		}

	}

	/**
	 * Interpolates each RGB channel by step / steps with integer division and drops alpha;
	 * 0x000000 to 0xFF0000 at step 1 of 2 gives 0x7F0000. Every caller passes a steps value taken
	 * from a loop that runs only while it is positive.
	 */
	private static int blendColor(int fromColor, int toColor, int step, int steps) {
		int fromRed = fromColor >> 16 & 255;
		int toRed = toColor >> 16 & 255;
		int fromGreen = fromColor >> 8 & 255;
		int toGreen = toColor >> 8 & 255;
		int fromBlue = fromColor & 255;
		int toBlue = toColor & 255;
		return ((fromRed + (toRed - fromRed) * step / steps & 255) << 16 | (fromGreen + (toGreen - fromGreen) * step / steps & 255) << 8 | fromBlue + (toBlue - fromBlue) * step / steps & 255);
	}

	public static int invertColor(int color) {
		// Keeps the alpha byte and replaces each channel c with 255 - c, so 0xFF102030 becomes
		// 0xFFEFDFCF.
		return (color = (color >>> 24) << 24 | (255 - (color >> 16 & 255)) << 16 | (255 - (color >> 8 & 255)) << 8 | 255 - (color & 255)) == 0 ? 0 : color;
	}

	public final String[] wrapText(String text, int maxWidth, Font font) {
		// The same width limit applies to every output line.
		String[] lines = StringSplitter.splitAny(text, lineBreaks);
		return wrapLines(lines, maxWidth, maxWidth, font);
	}

	public final String[] wrapText(String text, int firstWidth, int otherWidth, Font font) {
		// firstWidth limits the first output line and otherWidth limits all later ones.
		String[] lines = StringSplitter.splitAny(text, lineBreaks);
		return wrapLines(lines, firstWidth, otherWidth, font);
	}

	/**
	 * A null input gives an empty array, and a single line narrower than firstWidth is returned as
	 * is, untrimmed. Otherwise lines that fit are trimmed and kept. Longer lines are measured one
	 * character at a time from the current start and cut after the last separator that still fit,
	 * or hard-cut when no separator was seen.
	 */
	private static String[] wrapLines(String[] lines, int firstWidth, int otherWidth, Font font) {
		if (lines == null) {
			return new String[0];
		}

		if (lines.length == 0) {
			return lines;
		}

		if (lines.length != 1 || font.stringWidth(lines[0]) >= firstWidth) {
			Vector wrapped = new Vector();

			for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
				String line;
				// The limit depends on whether any output line exists yet, so firstWidth governs
				// only the very first piece produced.
				if (font.stringWidth(line = lines[lineIndex]) <= (wrapped.size() == 0 ? firstWidth : otherWidth)) {
					wrapped.addElement(line.trim());
				} else {
					char[] chars = new char[line.length()];
					line.getChars(0, chars.length, chars, 0);
					int start = 0;
					int breakPos = -1;

					for (int pos = 0; pos < line.length(); pos++) {
						int charsWidth = font.charsWidth(chars, start, pos - start);
						// breakPos sits after the separator, so the separator ends the earlier
						// piece.
						if (" ,;.:-_\n\r/\u2000\u2001\u2002\u2003\u2004\u2005\u2006\u2007\u2008\u2009\u200a\u200b\u2010\u3000\u3001\u3002\uff01\uff02\uff03\uff04\uff05\uff06\uff07\uff08\uff09\uff0a\uff0b\uff0c\uff0d\uff0e\uff0f".indexOf(line.charAt(pos)) != -1 && charsWidth < (wrapped.size() == 0 ? firstWidth : otherWidth)) {
							breakPos = pos + 1;
						}

						if (charsWidth >= (wrapped.size() == 0 ? firstWidth : otherWidth)) {
							int end;
							if (breakPos == -1) {
								// A hard cut keeps start to pos - 2, whose width was below the
								// limit on the previous pass.
								end = pos - 1;
							} else {
								end = breakPos;
							}

							wrapped.addElement(line.substring(start, end).trim());
							start = end;
							breakPos = -1;
						}
					}

					// The tail is added whenever any characters remain after start.
					if (start < line.length()) {
						wrapped.addElement(line.substring(start).trim());
					}
				}
			}

			String[] result = new String[wrapped.size()];

			for (int index = 0; index < result.length; index++) {
				result[index] = (String)wrapped.elementAt(index);
			}

			return result;
		} else {
			return lines;
		}
	}

	/**
	 * Returns the first line when it fits. Otherwise it finds the first prefix length whose width
	 * exceeds maxWidth minus the ellipsis width, then keeps one character fewer, trimmed, plus
	 * "...". When no prefix exceeds that width, or there are no lines, text is returned unchanged.
	 */
	public final String truncateText(String text, int maxWidth, Font font) {
		String result = text;
		String ellipsis = "...";
		String[] lines = StringSplitter.splitAny(text, lineBreaks);
		if (lines.length > 0) {
			String firstLine = lines[0];
			if (font.stringWidth(firstLine) <= maxWidth) {
				result = firstLine;
			} else {
				int available = maxWidth - font.stringWidth(ellipsis);
				char[] chars = new char[firstLine.length()];
				firstLine.getChars(0, chars.length, chars, 0);

				for (int length = 1; length < firstLine.length(); length++) {
					if (font.charsWidth(chars, 0, length) > available) {
						result = new StringBuffer().append(text.substring(0, length - 1).trim()).append(ellipsis).toString();
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Repeats the task every period milliseconds after delay, using the shared Timer.
	 */
	public static void scheduleTask(TimerTask timerTask, int delay, int period) {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(timerTask, delay, period);
	}

	/**
	 * Runs the task once after delay milliseconds on the shared Timer.
	 */
	public static void scheduleTask(TimerTask timerTask, int delay) {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(timerTask, delay);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled()
	{
		return this.enabled;
	}

	public final void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public final boolean isInverted()
	{
		return this.inverted;
	}

	/**
	 * Returns a new alpha-aware image whose pixels keep their alpha and take the mean of R, G and
	 * B as gray; 0x80FF0000 becomes 0x80555555. Null input returns null.
	 */
	public final Image toGrayscale(Image image) {
		Image result = null;
		if (image != null) {
			int imageWidth = image.getWidth();
			int imageHeight = image.getHeight();
			int[] pixels = new int[imageWidth * imageHeight];
			image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

			for (int index = 0; index < pixels.length; index++) {
				int pixel;
				int alpha = (pixel = pixels[index]) >>> 24;
				int gray = ((pixel >> 16 & 255) + (pixel >> 8 & 255) + (pixel & 255)) / 3 & 255;
				pixels[index] = (alpha << 24) + (gray << 16) + (gray << 8) + gray;
			}

			result = Image.createRGBImage(pixels, imageWidth, imageHeight, true);
		}

		return result;
	}

	/**
	 * Four times the larger side holds a four-row strip of a full-width row, the largest block
	 * drawClippedRows reads; 240×320 needs 1280 entries. The buffer only grows, and growing it
	 * resets every entry to 0.
	 */
	private void ensureBuffer(int bufferWidth, int bufferHeight) {
		bufferWidth <<= 2;
		bufferHeight <<= 2;
		if (this.pixelBuffer == null || this.pixelBuffer.length < Math.max(bufferWidth, bufferHeight)) {
			this.pixelBuffer = new int[Math.max(bufferWidth, bufferHeight)];
		}

	}

	/**
	 * Reports whether the screen held by AppCanvas.canvas is currently displayable; the platform
	 * string is not consulted.
	 */
	public static boolean isMainPlatformNokiaE90()
	{
		return AppCanvas.canvas.isShown();
	}

	/**
	 * Key hints such as " (0)" and " (*)" are left out of command labels on a touch screen, where
	 * the commands are tapped rather than reached by keys.
	 */
	public static boolean hideKeyHints()
	{
		return AppCanvas.canvas.hasPointerEvents();
	}
}
