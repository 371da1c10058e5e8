/*
 * Caches images by url and keeps a separate Collector of FlowPanel items that can be searched by
 * url. Reads stamp loadedAt, and a put under low memory drops the entry with the oldest stamp,
 * giving least-recently-used eviction. The count argument is ignored, and the no-argument
 * constructor leaves both containers null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ResourceCache {
    public Collector    items;
    private Hashtable   map;

    public ResourceCache(int count) {
        map = new Hashtable(10);
        items = new Collector(10);
    }

    public final void put(ImageElement item) {
        synchronized (map) {
            // At most one entry is evicted per put, however low memory is, and the check runs
            // before insertion; a put with an existing url replaces that entry.
            if (Runtime.getRuntime().freeMemory() < 200000L) {
                // low on memory: evict the least recently used image
                ImageElement nextItem = null;
                long nextTimestamp = Long.MAX_VALUE;
                for (Enumeration it = map.elements(); it.hasMoreElements();) {
                    final ImageElement currItem = (ImageElement) it.nextElement();
                    if (currItem.loadedAt < nextTimestamp) {
                        nextItem = currItem;
                        nextTimestamp = currItem.loadedAt;
                    }
                }

                if (nextItem != null) {
                    map.remove(nextItem.url);
                }
            }

            map.put(item.url, item);
        }
    }

    public final Image getImage(String url) {
        ImageElement item;
        synchronized (map) {
            item = (ImageElement) map.get(url);
        }

        if (item != null) {
            // Reading refreshes the stamp, so recently used images are evicted last.
            item.loadedAt = System.currentTimeMillis();
            return item.image;
        }

        return null;
    }

    /**
     * A linear search under the items lock; uri must be non-null because equals is called on it.
     */
    public final FlowPanel findItem(String uri) {
        synchronized (items) {
            for (int i = 0; i < items.size; i++) {
                FlowPanel item = (FlowPanel) items.get(i);
                if (uri.equals(item.url)) {
                    return (FlowPanel) items.get(i);
                }
            }

            return null;
        }
    }

    public ResourceCache() {
    }

    /**
     * Shortest arc between two angles in radians lying in 0 to 2π. For 0.1 and 6.2 the arcs are
     * 6.1 and about 0.18, so about 0.18 is returned.
     */
    public static double angularDistance(double alpha, double beta) {
        double a0, a1;
        if (alpha < beta) {
            a0 = alpha;
            a1 = beta;
        } else {
            a0 = beta;
            a1 = alpha;
        }
        double d0 = a1 - a0;
        double d1 = (2 * Math.PI) + a0 - a1;
        return Math.min(d0, d1);
    }
}
