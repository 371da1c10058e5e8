package unnamed;

/*
 * Leaf of a QuadTreeNode: a named map rectangle (minX..maxX latitude, minY..maxY longitude) with
 * the chain of CacheItem entries that lie in it. The chain may be swapped out to the record store
 * (release) and read back on demand; loaded tells that the node has entries, in memory or stored,
 * dirty that the in-memory chain differs from the stored one.
 */
public final class CachedNode {

    final String name;
    final int minX;
    final int minY;
    final int maxX;
    final int maxY;
    CacheItem entries;
    int count;
    boolean dirty;
    boolean loaded;

    public CachedNode(String name, int minX, int minY, int maxX, int maxY) {
        this.name = name;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /* Drops the in-memory chain; entries already stored are read back when needed. */
    public final void clear() {
        this.entries = null;
    }

    /* Drops the in-memory chain after it was stored; it is read back when next needed. */
    public final void release() {
        this.entries = null;
        this.dirty = false;
    }
}
