/*
 * Sets a screen's icon to an image scaled to a square whose side is the smaller canvas dimension.
 * Each scaled image is cached under its path and side, so repeat calls reuse it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class IconLoader {
    private static Hashtable cache = new Hashtable();

    public static void setIcon(GridScreen screen, String imagePath) {
        int dim = Math.min(CanvasHelper.getInstance().getWidth(), CanvasHelper.getInstance().getHeight());
        String cacheKey = new StringBuffer().append(imagePath).append("_d").append(dim).toString();
        if (cache.containsKey(cacheKey)) {
            screen.icon = (Image) cache.get(cacheKey);
            return;
        }
        Image img = LaneImageFactory.scaleImage(LaneImageFactory.loadImage(imagePath), dim, dim, 34);
        cache.put(cacheKey, img);
        screen.icon = img;
    }
}
