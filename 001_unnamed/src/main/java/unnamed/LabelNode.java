/*
 * Cache entry holding a type, an id, a label, a parent link and two offsets, which getWidth and
 * getHeight return. The three-argument constructor sets both offsets to 0.
 */
package unnamed;

public final class LabelNode implements CacheItem {
    public byte type;
    public int id;
    public int offsetX;
    public int offsetY;
    public String label;

    public CacheItem parent = null;

    public LabelNode(byte type, int id, String label) {
        this(type, id, label, 0, 0);
    }

    public LabelNode(byte type, int id, String label, int offsetX, int offsetY) {
        this.type = type;
        this.id = id;
        this.label = label;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }


    public final String getName() {
        return this.label;
    }

    public final int getWidth() {
        return this.offsetX;
    }

    public final int getHeight() {
        return this.offsetY;
    }

    public final CacheItem getParent() {
        return parent;
    }

    /**
     * Stores the argument as this node's parent, replacing any earlier one. No child list is kept.
     */
    public final void addChild(CacheItem parent) {
        this.parent = parent;
    }
}
