package unnamed;

import javax.microedition.lcdui.Image;

public abstract class GraphicsFactory {

	private static GraphicsFactory instance = new MidpGraphicsFactory();

	public static GraphicsFactory getInstance() {
		return instance;
	}

	public abstract TextPainter createSurface(int width, int height);

	public abstract Image2 createImage(byte[] data, int offset, int length);

	public abstract Image2 createBlankImage(int width, int height);

	public abstract Image2 createText(String text);

	public abstract Image2 createEmpty();

	public abstract Image2 wrapImage(Image image);

	public abstract SpriteWrapper getRenderer();

	public abstract PreferenceStore createLoader(InputTarget field, ScreenListener listener);

}
