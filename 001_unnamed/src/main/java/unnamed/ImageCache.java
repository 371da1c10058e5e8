/*
 * Stores an ordered, keyed image path that can be written to and read from data streams and ranked
 * by key, and resolves such paths to pictures. Resolution first asks GraphicsFactory for the
 * 'B'-prefixed path. It then falls back to a paged image store held by NavigationController: the
 * entry's page is loaded into a shared buffer and the picture is read from it. Any failure ends in
 * the default picture, and a record is queued when the store exists.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ImageCache implements Serializable, Ranker {
    private String key;
    private String path;
    private Picture image;
    private static final Picture defaultImage;
    /**
     * True when EncodingUtil reports no support; only then does getImage keep the loaded picture
     * in the image field.
     */
    private static final boolean cacheEnabled;
    private int order;
    
    static {
        defaultImage = GraphicsFactory.getInstance().createText("btat_default.png");
        cacheEnabled = !EncodingUtil.isSupported();
    }
    
    public ImageCache() {
    }
    
    public ImageCache(final int n, final String key, final String path) {
        this.order = n;
        this.key = key;
        this.path = path;
    }
    
    public final String getTitle() {
        return null;
    }
    
    public final String getKey() {
        return this.key;
    }
    
    public final int getOrder() {
        return this.order;
    }
    
    /**
     * Orders entries by key through String.compareTo; the cast throws if o is not an ImageCache.
     */
    public final int score(final Object o) {
        return this.key.compareTo(((ImageCache)o).key);
    }
    
    /**
     * Reads in the same order writeTo writes: the int order, then key and path as modified UTF.
     */
    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        this.order = dataInputStream.readInt();
        this.key = dataInputStream.readUTF();
        this.path = dataInputStream.readUTF();
    }
    
    public final void writeTo(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.order);
        dataOutputStream.writeUTF(this.key);
        dataOutputStream.writeUTF(this.path);
    }
    
    /**
     * With caching on, a null or default picture is loaded again on the next call, so only a real
     * picture sticks; with caching off, every call loads anew.
     */
    public final Picture getImage() {
        if (ImageCache.cacheEnabled) {
            if (this.image == null || this.image == ImageCache.defaultImage) {
                this.image = loadImageCached(this.path, true);
            }
            return this.image;
        }
        return loadImageCached(this.path, true);
    }
    
    public static Picture loadImage(final String s) {
        return loadImageCached(s, true);
    }
    
    private static Picture loadImageCached(String textPath, final boolean b) {
        Picture image;
        if (textPath != null && !textPath.equals("")) {
            // Paths are normalized to start with 'B', so "x" and "Bx" resolve to the same picture.
            if (!textPath.startsWith("B")) {
                textPath = "B" + textPath;
            }
            if ((image = GraphicsFactory.getInstance().createText(textPath)) == null) {
                // The store key uses the normalized path: "x" becomes "/TMap/Bx.png".
                final String s = "/TMap/" + textPath + ".png";
                final CategoryImages imageCache = NavigationController.getInstance().getImageCache();
                if (imageCache != null) {
                    image = GraphicsFactory.getInstance().createEmpty();
                    try {
                        final Serializable byteReader = image;
                        final PageIndex table = imageCache.index;
                        final PageEntry entry = (PageEntry) table.entries.get(s);
                        if (entry != null) {
                            // Stamps the page's last access time before its bytes are read.
                            table.pageStamps[entry.page] = System.currentTimeMillis();
                        }
                        if (entry != null) {
                            // drain keeps the displaced buffer so the finally block can put it
                            // back even when the read throws.
                            byte[] drain = null;
                            if (entry.page == imageCache.lastPage) {
                                // the entry lives in the last page: swap it into the buffer temporarily
                                drain = imageCache.buffer.getBuffer();
                                imageCache.buffer.setBuffer(imageCache.source.getBuffer());
                            }
                            else if (entry.page != imageCache.currentPage) {
                                // load the entry's page into the buffer
                                final int page = entry.page;
                                final int pageSize = imageCache.index.pageSizes[page];
                                imageCache.buffer.ensureCapacity(pageSize);
                                imageCache.store.readInto(imageCache.pageOffset(page), imageCache.buffer.getBuffer());
                                imageCache.buffer.setRange(0, pageSize);
                                // Recording the loaded page lets a later lookup on the same page
                                // skip the store read.
                                imageCache.currentPage = page;
                            }
                            try {
                                // Narrows the shared buffer to the entry's bytes, so readFrom on
                                // the store's input sees only this picture.
                                imageCache.buffer.setRange(entry.pos, entry.length);
                                byteReader.readFrom(imageCache.input);
                            }
                            finally {
                                if (drain != null) {
                                    imageCache.buffer.setBuffer(drain);
                                }
                            }
                        }
                    }
                    catch (IOException ex) {}
                }
                // Both a missing entry and a failed read, which leaves the picture without pixels,
                // end in the default picture. A record naming the key is queued only when a store
                // exists.
                if (image == null || image.getPixels() == null) {
                    if (imageCache != null) {
                        NavigationController.getInstance().getMessages().enqueue(new CacheRecord(3, 10, s));
                    }
                    image = ImageCache.defaultImage;
                }
            }
        }
        else {
            image = ImageCache.defaultImage;
        }
        return image;
    }
    
    public static Picture getDefaultImage() {
        return ImageCache.defaultImage;
    }
}
