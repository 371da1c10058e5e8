/*
 * Holds a layer's features. The items are parsed in order from a bit buffer, each given the
 * matching entry of a previous layer when one is passed, and addEntry appends parsed features to
 * entries.
 */
package unnamed;

public final class Layer
{
    LayerDecoder owner;
    TileFeature[] items;
    public TileFeature[] entries;
    public int index;
    private int size;
    
    public Layer(final LayerDecoder owner) {
        this.size = 0;
        this.owner = owner;
    }
    
    public Layer(final int index) {
        this.size = 0;
        this.index = index;
    }
    
    /**
     * Assumes layer.entries is at least as long as items, because item i is paired with entry i.
     * The method always returns true.
     */
    boolean decodeEntries(final int n, final BitBuffer bitBuffer, final Layer layer) {
        if (layer != null) {
            final TileFeature[] entries = layer.entries;
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i].parseArgs(n, bitBuffer, this, entries[i], true);
            }
        }
        else {
            for (int j = 0; j < this.items.length; ++j) {
                this.items[j].parseArgs(n, bitBuffer, this, null, true);
            }
        }
        return true;
    }
    
    /**
     * entries must be allocated before the first call; size only grows, so each call fills the
     * next slot.
     */
    final void addEntry(final TileFeature tileFeature) {
        this.entries[this.size] = tileFeature;
        ++this.size;
    }
}
