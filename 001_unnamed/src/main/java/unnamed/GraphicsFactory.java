package unnamed;

import javax.microedition.lcdui.Image;

public abstract class GraphicsFactory {

	private static GraphicsFactory instance = new AppContext2();

	public static GraphicsFactory getInstance() {
		return instance;
	}

	public abstract TextPainter createSurface(int width, int height);

	public abstract AbstractPicture createImage(byte[] data, int offset, int length);

	public abstract AbstractPicture createBlankImage(int width, int height);

	public abstract AbstractPicture createText(String text);

	public abstract AbstractPicture createEmpty();

	public abstract AbstractPicture wrapImage(Image image);

	public abstract SpriteWrapper getRenderer();

	public abstract PreferenceStore createLoader(InputTarget field, ScreenListener listener);

}
