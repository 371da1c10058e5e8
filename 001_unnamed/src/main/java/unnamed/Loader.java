/*
 * Lazily loads every image of a resource on its first request and caches them per id. The static
 * buffer is shared and grown by all Loader instances.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Loader extends LaneImageFactory {

    /**
     * Six slots, so ids must be 0 to 5.
     */
    private Image[][] images = new Image[6][];
    private static byte[] buffer = new byte[4096];


    public Loader(ResourceLoader source, LocalizedStrings resNames) {
        super(source, resNames);
    }


    /**
     * After a 4-byte header, the resource holds records of an int index, an int length and that
     * many image bytes. Records with an index past the array are skipped. On an IOException the
     * array keeps the images read so far, and missing entries return null.
     */
    final Image getImage(int id, int index) {
        if (this.images[id] == null) {
            System.gc();
            images[id] = new Image[getLaneIndex(id)];
            DataInputStream fa = null;
            try {
                fa = this.source.openResource(id);
                Image[] files = this.images[id];
                fa.skipBytes(4);
                while (fa.available() > 3) {
                    int index2 = fa.readInt();
                    int length = fa.readInt();
                    if (index2 < files.length) {
                        // Grows to a third more than needed plus 4, so a 6000-byte image makes an
                        // 8004-byte buffer.
                        if (buffer.length < length) {
                            buffer =
                                new byte[(length << 2) / 3 + 4];
                        }
                        byte[] buffer1 = buffer;
                        fa.readFully(buffer1, 0, length);
                        files[index2] =
                            Image.createImage(buffer1, 0, length);
                    } else
                        fa.skipBytes(length);
                }
            } catch (IOException ex) {
            } finally {
                if (fa != null) {
                    try {
                        fa.close();
                    } catch (IOException ex) {}
                }
            }
        }

        return this.images[id][index];
    }

}
