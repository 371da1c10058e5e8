/*
 * Picture backed by an LCDUI Image. Its size comes from the image, readFrom decodes the image from
 * a stream, and getTexture gives drawing access through one reused GraphicsPainter.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageBitmap extends Picture {

    private Image image;
    private GraphicsPainter canvasWrapper;

    ImageBitmap(Image val) {
        super(val.getWidth(), val.getHeight());
        image = val;
    }

    /**
     * Leaves the image null, so isVisible is false until readFrom runs.
     */
    ImageBitmap() {
        super();
    }

    /**
     * Every call points the same painter at a fresh Graphics, so references returned earlier also
     * draw through it. getGraphics works only on mutable images.
     */
    public final DrawingSurface getTexture() {
        if (canvasWrapper == null) {
            canvasWrapper = new GraphicsPainter();
        }
        GraphicsPainter btmp = canvasWrapper;
        Graphics val1 = image.getGraphics();
        GraphicsPainter canvasWrapper = btmp;
        btmp.graphics = val1;
        return canvasWrapper;
    }

    public final Object getPixels() {
        return image;
    }

    public final boolean isVisible() {
        if (image != null) {
            return true;
        }
        return false;
    }

    /**
     * Copies the ARGB pixels of the given rectangle out of the image into data.
     */
    protected final void drawPixels(int[] data, int off, int scanLen,
                                    int x, int y, int w, int h) {
        image.getRGB(data, off, scanLen, x, y, w, h);
    }


    public final void readFrom(DataInputStream fa) throws IOException {
        image = Image.createImage(fa);
        height = image.getHeight();
        width = image.getWidth();
    }
    public final void writeTo(DataOutputStream fa) {}

}
