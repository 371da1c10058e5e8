package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** cache for images loaded from resources */
public final class ImageCache {
    /** cache for resource images */
    private static Hashtable cache = new Hashtable();
    
    /** actual resource loader used for loading */
    private static DataLoader loader = null;
    
    public static void setLoader(DataLoader newLoader) { 
        loader = newLoader;
    }
    
    //---------------------------------------------------------------------
    
    /**
     * Loads the resource image or null if not found. A loaded image is not stored in the cache.
     * @param file resource name.
     * @return resource image or null if not found.
     */
    public static Image loadImage(String file) {
        return loadImageCached(file, false);
    } // loadImage()
    //---------------------------------------------------------------------
    
    /**
     * Loads the resource image or null if not found.
     * @param file resource name, a trailing '*' loads the image mirrored.
     * @param copyIt true to store the loaded image in the cache.
     * @return resource image or null if not found.
     */
    public static Image loadImageCached(String file, boolean copyIt) {
        // With no loader set, every lookup returns null and nothing is cached.
        if (file == null || loader == null) return null;
        Object out = (Object) null;
        String key = file;
        if ((out = cache.get(file)) == null) {
            try {
                boolean flip = false;
                // This is the last character; a trailing '*' requests a mirrored copy and is
                // stripped before opening.
                char firstChar = file.charAt(file.length()-1);
                if (firstChar == '*') { // load mirrored
                    flip = true;
                    file = file.substring(0, file.length()-1);
                }
                InputStream input = null;
                Image output = (Image) Image.createImage(input = loader.openStream(file));
                if(flip) output = Image.createImage(output, 0, 0, output.getWidth(), output.getHeight(), Sprite.TRANS_MIRROR);
                out = output;
                // The stream is closed only on success; any exception leaves out null.
                input.close();
            } catch (Exception e) {
            }
            if ((out == null)) {
                // A missing resource is cached under its name as a String marker, so later calls
                // skip the load and return null.
                out = file;
                copyIt = true; // filename of absent resource cached here
            }
            // Names ending in '*' are cached with the '*', so "a*" and "a" keep separate entries.
            if (copyIt) cache.put(key, out);
        }
        if (out instanceof String) return (Image) null;
        return (Image) out;
    } // loadImageCached()
    
    /**
     * Clears the image cache.
     */
    public static void clearCache() {
        // Replaces the table rather than clearing it, which also forgets missing-resource markers.
        cache = new Hashtable();
    } // clearCache()
    
} // ImageCache
