package unnamed;

/*
 * A place shown on the map as an icon: its category ("favorite", "favorite_lms", ...) names the
 * icon, and the item is chained into the map's spatial index (QuadTreeNode) through the
 * CacheItem links, keyed by its position (longitude, latitude) and its name; getX is the
 * latitude and getY the longitude (MC2 units).
 */
public abstract class MapPlace implements CacheItem, Place {

    protected String category;
    protected String label;
    private CacheItem next;

    protected MapPlace(String category) {
        this.category = category;
    }

    public abstract int getX();

    public abstract int getY();

    public abstract String getName();

    public String getCategory() {
        return this.category;
    }

    public String getLabel() {
        return this.label;
    }

    public final CacheItem getParent() {
        return this.next;
    }

    public final void addChild(CacheItem next) {
        this.next = next;
    }

    /* As a list item and in the spatial index: width is the longitude, height the latitude. */
    public int getWidth() {
        return this.getY();
    }

    public int getHeight() {
        return this.getX();
    }
}
