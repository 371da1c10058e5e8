/*
 * Draws text with a bitmap font: a strip image holding every supported glyph side by side, plus a
 * width per character. Each font is loaded once per resource path and cached. load reads the
 * character list and widths, works out each glyph's x offset, and tints the image white.
 * drawString re-tints the whole strip whenever the graphics colour changes, then copies one region
 * per character. tint keeps the alpha of every pixel, swaps in the new RGB, and reuses one pixel
 * buffer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font loaded from a resource.
 */
public final class BitmapFont {

	/**
	 * Cache of fonts by resource path.
	 */
	private static Hashtable cache = new Hashtable();

	/**
	 * Optional resource path.
	 */
	private String resourcePath;

	/**
	 * Image with font data.
	 */
	private Image image;

	/**
	 * Height of the image.
	 */
	private int imageHeight;

	/**
	 * Supported chars.
	 */
	private String chars;

	/**
	 * Character widths.
	 */
	private byte[] charWidths;

	/**
	 * The x offset into the image for each character.
	 */
	private short[] charOffsets;

	/**
	 * Reusable pixel buffer for tinting font.
	 */
	private int[] pixelBuffer;

	/**
	 * Last seen text color.
	 */
	private int tintColor = 0xffffffff;

	/**
	 * Read font data from the specified resource file.
	 * <p>
	 * Each font file consists of:
	 * <ul>
	 * <li>a boolean value - not used.</li>
	 * <li>a UTF string with the supported characters</li>
	 * <li>for each supported char, the char's width, 1 byte</li>
	 * <li>the image data</li>
	 * </ul>
	 * </p>
	 * 
	 * @param resourcePath
	 *            the resource.
	 */
	private BitmapFont(String resourcePath) {
		// The constructor loads at once, so every cached font has already tried its resource.
		this.resourcePath = resourcePath;

		load();
	}

	/**
	 * Load the font image from the resource. Once the image has been loaded the
	 * resource path won't be used anymore and the reference to the String will
	 * be cleared.
	 */
	private void load() {
		// A loaded image makes later calls do nothing.
		if (image != null) {
			return;
		}

		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(resourcePath);
			// A missing resource returns early, leaving image, chars and widths unset.
			if (is == null) {
				return;
			}

			DataInputStream dis = new DataInputStream(is);

			// read unused boolean
			dis.readBoolean();

			// read supported chars
			String s = dis.readUTF();
			chars = s;

			// read char widths
			int size = s.length();
			charWidths = new byte[size];
			charOffsets = new short[size];
			short offset = 0;
			for (int i = 0; i < size; i++) {
				// Offsets are running sums of the widths; widths 3, 5, 4 give offsets 0, 3, 8.
				byte width = dis.readByte();
				charWidths[i] = width;
				charOffsets[i] = offset;
				offset += width;
			}

			// The image is read from the remaining stream after the widths. tintColor starts at
			// 0xffffffff, which differs from 0xffffff, so every pixel becomes white with its own
			// alpha.
			image = tint(Image.createImage(is), 0xffffff);
			imageHeight = image.getHeight();

			// The path is cleared only after a full load.
			resourcePath = null;
		} catch (IOException ioe) {
			// ignore
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe2) {
				// ignore
			}
		}
	}

	/**
	 * Return the font of the specified resource path.
	 * 
	 * @param resourcePath
	 *            the resource path where to load the font from.
	 * @return the font.
	 */
	public static BitmapFont getFont(String resourcePath) {
		// Keyed by path, so repeated requests share one instance and its tint state.
		BitmapFont font = (BitmapFont) cache.get(resourcePath);
		if (font == null) {
			font = new BitmapFont(resourcePath);
			cache.put(resourcePath, font);
		}
		return font;
	}

	/**
	 * Get the font height.
	 * 
	 * @return the font height.
	 */
	public final int getHeight() {
		return imageHeight;
	}

	/**
	 * Get the width of the specified string.
	 * 
	 * @param s
	 *            the string to check.
	 * @return the width of the string.
	 */
	public final int getStringWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Characters missing from the font add no width, matching how drawString skips them.
			int index = chars.indexOf(c);
			if (index != -1) {
				width += charWidths[index];
			}
		}
		return width;
	}
	/**
	 * Renders a String at the specified x, y position in the current colour.
	 * Characters that are not supported are skipped.
	 * @param g the Graphics object used for rendering.
	 * @param s the string to render.
	 * @param x the x position.
	 * @param y the y position. 
	 * @param anchor the anchor; a baseline anchor is drawn as bottom.
	 */
	public final void drawString(Graphics g, String s, int x, int y, int anchor) {

		// Baseline is swapped for bottom because the strip image has no baseline.
		if ((anchor & Graphics.BASELINE) != 0) { // replace baseline with bottom
			anchor = (anchor ^ Graphics.BASELINE) | Graphics.BOTTOM;
		}
		int color = g.getColor();

		// The tinted result is stored back, so the next draw in the same colour skips the pixel
		// work. Read, tinted and stored under the lock tint takes: two painting threads read the
		// strip before either stored its tint, and the later one stored the untinted (white) strip
		// under the colour just tinted, which then stayed white on the white box for good.
		Image strip;
		synchronized (this) {
			strip = image = tint(image, color);
		}

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt((anchor & Graphics.RIGHT) == Graphics.RIGHT ? s.length() - 1 - i : i);
			int index = chars.indexOf(c);
			if (index != -1) {
				
				int offset = charOffsets[index];
				int width = charWidths[index];

				// Each glyph is copied from its x offset in the strip at full image height, with
				// no transform (0).
				g.drawRegion(strip, offset, 0, width, strip.getHeight(), 0, x, y, anchor);
				
				// With a right anchor, x moves left by each glyph's width; otherwise it moves
				// right.
				if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					x -= width;
				} else {
					x += width;
				}
			}
		}
	}


    /**
     * Repaint the image using the supplied colour, keeping the alpha of
     * each pixel.
     * 
     * @param image
     *                the image to tint.
     * @param color
     *                the new colour to apply.
     * @return a repainted image using the desired colours.
     */
    private synchronized Image tint(Image image, int color) {
        // A colour equal to the last one returns the image untouched.
        if (tintColor == color) {
            return image;
        }
        int pixelBufferSize = image.getWidth() * image.getHeight();
        // The buffer grows only when the image needs more pixels, and is reused otherwise.
        if (pixelBuffer == null || pixelBuffer.length < pixelBufferSize) {
            pixelBuffer = new int[pixelBufferSize];
        }
        image.getRGB(pixelBuffer, 0, image.getWidth(), 0, 0, image.getWidth(),
                image.getHeight());
        int[] buffer = pixelBuffer;
        int tintedColor = color;
        int[] pixels = buffer;
        for (int i = 0; i < pixels.length; i++) {
            // The alpha is kept and the colour replaced. For example, 0x80123456 tinted with
            // 0xff0000 becomes 0x80ff0000, and a fully transparent pixel stays transparent.
            pixels[i] = (pixels[i] & 0xff000000) + tintedColor;
        }
        tintColor = color;
        // Images from createImage(InputStream) and from createRGBImage are immutable, so each
        // colour change on them builds a new image.
        if (!image.isMutable()) {
            // image is immutable, cannot touch it, just create a new one
            return Image.createRGBImage(pixelBuffer, image.getWidth(), image
                    .getHeight(), true);
        } else {
            // A mutable image is redrawn in place with alpha processing and returned as the same
            // object.
            image.getGraphics().drawRGB(pixelBuffer, 0, image.getWidth(), 0, 0,
                    image.getWidth(), image.getHeight(), true);
            return image;
        }
    }
}
