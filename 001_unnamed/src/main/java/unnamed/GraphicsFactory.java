/*
 * Abstract factory for drawing surfaces, pictures, the sprite renderer and preference loaders. A
 * single MidpGraphicsFactory is built when the class loads, and getInstance always returns it, so
 * every caller shares that one implementation.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class GraphicsFactory {

	private static GraphicsFactory instance = new MidpGraphicsFactory();

	public static GraphicsFactory getInstance() {
		return instance;
	}

	public abstract TextPainter createSurface(int width, int height);

	public abstract Picture createImage(byte[] data, int offset, int length);

	public abstract Picture createBlankImage(int width, int height);

	public abstract Picture createText(String text);

	public abstract Picture createEmpty();

	public abstract Picture wrapImage(Image image);

	public abstract SpriteWrapper getRenderer();

	public abstract PreferenceStore createLoader(InputTarget field, ScreenListener listener);

}
