package unnamed;

/*
 * A place shown on the map as an icon: its category ("favorite", "favorite_lms", ...) names the
 * icon, and the item is chained into the map's spatial index (QuadTreeNode) through the
 * CacheItem links, keyed by its position (x = latitude, y = longitude, MC2 units) and its name.
 */
public abstract class BaseItem2 implements CacheItem {

    protected String category;
    protected String label;
    private CacheItem next;

    protected BaseItem2(String category) {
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

    public final int getWidth() {
        return this.getX();
    }

    public final int getHeight() {
        return this.getY();
    }
}
