/*
 * Gives static access to images and input streams through a DataLoader that setResourceLoader must
 * install first. getImage looks a name up in the images table and otherwise decodes the image from
 * a stream the loader opens. clear swaps in an empty table.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class DeckResources {

  private static Hashtable images         = new Hashtable();
  private static DataLoader resourceLoader = null;

  public static void setResourceLoader(DataLoader resourceLoader) {
    DeckResources.resourceLoader = resourceLoader;
  }

  public static Image getImage(String imageName) {
    return loadImage(imageName, false);
  }

  /**
   * No check for a missing loader is made here, so setResourceLoader must have been called first.
   */
  public static InputStream openStream(String name) {

    return DeckResources.resourceLoader.openStream(name);
  }

  /**
   * Returns null when the name or the loader is null. Any failure while opening or decoding is
   * swallowed and also yields null.
   */
  private static Image loadImage(String imageName, boolean async) {
    if (imageName != null && resourceLoader != null) {
      Image newImage = (Image) images.get(imageName);

      if (newImage != null) {
        return newImage;
      }
      try {
        InputStream resource = resourceLoader.openStream(imageName);
        newImage = Image.createImage(resource);
        resource.close();
      } catch (Exception e) {
      }
      return newImage;
    }
    return null;
  }

  public static void clear() {
    images = new Hashtable();
  }

}
