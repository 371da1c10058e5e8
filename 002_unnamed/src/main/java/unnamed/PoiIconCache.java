package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// POI icon lookup and caching.
// Loads category icons from /i/branded_poi/ and resolves via PoiDatabase.
public class PoiIconCache {

    private static final String ICON_PATH = "/i/branded_poi/";
    private static final String ALL_POI_ICON = "/i/general/all_poi.png";

    // icon path or key -> loaded icon
    public Hashtable cache;

    public PoiIconCache() {
        cache = new Hashtable();
    }

    // Check if a branded icon exists for this category
    public boolean hasBrandedIcon(int categoryId) {
        String path = new StringBuffer()
            .append(ICON_PATH)
            .append(Integer.toString(categoryId))
            .append(".png")
            .toString();

        Image icon = (Image) cache.get(path);
        if (icon == null) {
            icon = ImageCache.loadImageCached(path, false);
            if (icon != null)
                cache.put(path, icon);
        }
        return icon != null;
    }

    // Load a POI category icon, optionally falling back to all_poi.png
    public Image getPoiIcon(int categoryId, boolean fallback) {
        Image icon = null;
        boolean needCache = false;
        String cacheKey = new StringBuffer()
            .append(Integer.toString(categoryId))
            .append(".png")
            .toString();
        String path = null;

        // Check cached result first
        icon = (Image) cache.get(cacheKey);

        // Try branded icon from bundled resources
        if (icon == null) {
            path = new StringBuffer()
                .append(ICON_PATH)
                .append(cacheKey)
                .toString();
            icon = ImageCache.loadImageCached(path, false);
            if (icon != null)
                needCache = true;
        }

        // Try loading from server-provided profile data
        if (icon == null) {
            DataManager dm = DataManager.getInstance();
            if (dm != null) {
                PoiDatabase profile = dm.getProfile();
                if (profile != null) {
                    ResourceNode poiEntry = profile.findPoi(categoryId);
                    if (poiEntry == null) {
                        // The fallback icon is used only when the profile has no entry for the
                        // category, and it is not cached here.
                        if (fallback)
                            icon = ImageCache.loadImageCached(ALL_POI_ICON, true);
                    } else {
                        String resourceKey = poiEntry.getLabel();
                        // Icons found by resource label are already cached under that label, but
                        // the cache key for the id stays unset, so needCache is left false.
                        icon = (Image) cache.get(resourceKey);
                        if (icon == null) {
                            needCache = true;
                            path = resourceKey;
                            byte[] imgData = null;
                            if (path != null) {
                                imgData = profile.index.lookup(path);
                            }
                            if (imgData != null) {
                                try {
                                    // A failed decode leaves icon null, so nothing is cached and
                                    // the next call tries again.
                                    icon = Image.createImage(imgData, 0, imgData.length);
                                } catch (Exception ex) {
                                    // Decode errors are non-fatal
                                }
                            }
                        }
                    }
                }
            }
        }

        // Cache newly loaded icon
        if (needCache && icon != null) {
            // path is either the bundled path or the resource label, so each successful load is
            // stored under two keys.
            cache.put(path, icon);
            cache.put(cacheKey, icon);
        }

        return icon;
    }
}
