/*
 * Creates MIDP graphics objects for the shared rendering types: fonts from numeric size and style
 * codes, images wrapped in ImageBitmap, sprites and a canvas view. Images and sprites named by
 * file come from the static imageLoader, which must be set before createText or getRenderer is
 * called.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MidpGraphicsFactory extends GraphicsFactory {

  /**
   * Loader for images and sprites
   */
    public static SpriteLoader imageLoader;

    public final TextPainter createSurface(int fontSize, int fontStyle) {
        // Size code 3 ignores fontStyle and returns the map font; codes 0 to 2 map to the MIDP
        // sizes.
        if (fontSize == 3) {
            // Select the map font
            return new MapFontRenderer();
        }

        // generate style for j2me
        int s = 0;

        // Bit 1 adds bold and bit 2 adds italic, and only when both are set is underline added
        // too. For example, style 3 gives bold, italic and underlined.
        if (fontStyle == 0) {
            s = Font.STYLE_PLAIN;
        } else {

            if ((fontStyle & 1) == 1) {
                s |= Font.STYLE_BOLD;
            }

            if ((fontStyle & 3) == 3) {
                s |= Font.STYLE_UNDERLINED;
            }

            if ((fontStyle & 2) == 2) {
                s |= Font.STYLE_ITALIC;
            }
        }

        // generate size for j2me

        int size;

        switch (fontSize) {
            case 0:
                size = Font.SIZE_SMALL;
                break;

            case 1:
                size = Font.SIZE_MEDIUM;
                break;

            case 2:
                size = Font.SIZE_LARGE;
                break;

            // Any size code other than 0 to 3 is rejected.
            default:
                throw new IllegalArgumentException("WFont size " + fontSize
                        + " is not a proper size");
        }

        // All fonts from this method use the monospace face.
        Font newFont = Font.getFont(Font.FACE_MONOSPACE, s, size);

        return new FontText(newFont);
    }

    public final Picture createImage(byte[] data,
            int offset, int length) {
        
        Image img = Image.createImage(data, offset, length);

        return new ImageBitmap(img);
    }

    public final Picture createBlankImage(int width,
            int height) {
        return new ImageBitmap(Image.createImage(width, height));
    }

    public final Picture createText(String filename) {
        // A null from the loader is passed on as null rather than wrapped.
        Image img = imageLoader.loadImage(filename);
        
        if (img == null) {
            return null;
        } else {
            return new ImageBitmap(img);
        }
    }

    public final Picture createEmpty() {
        return new ImageBitmap();
    }

    public final SpriteWrapper getRenderer() {
        // Each call loads a sprite and wraps it in a new SpriteWrapper.
        Sprite sprite = imageLoader.loadSprite();
       
        return new SpriteWrapper(sprite);
        
    }

    public final Picture wrapImage(Image img) {
        if (img == null) {
            return null;
        }

        return new ImageBitmap(img);
    }

    public final PreferenceStore createLoader(
            InputTarget eventSource, ScreenListener listener) {
        // The event source and listener are passed on to a new MapCanvas.
        return new MapCanvas(eventSource, listener);
    }
}
