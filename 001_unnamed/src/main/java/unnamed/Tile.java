package unnamed;

import java.util.Vector;

/*
 * A map tile ready to draw: the items of its decoded parts sorted into 16 draw levels (buckets),
 * the categories shown (flags, one bit per category), its layer, its key (name), the arrival
 * time of each part (timestamps, for the layer's maximum age) and the labels placed on it
 * (markers).
 */
public final class Tile {

    final String name;
    final int layerId;
    final int layerIndex;
    final int kind;
    final int level;
    int flags = -1;
    final Vector[] buckets = new Vector[16];
    final Vector markers = new Vector();
    long[] timestamps = new long[0];

    Tile(String name, int layerId, int layerIndex, int kind) {
        this.name = name;
        this.layerId = layerId;
        this.layerIndex = layerIndex;
        this.kind = kind;
        this.level = layerId;
        for (int i = 0; i < this.buckets.length; i++) {
            this.buckets[i] = new Vector();
        }
    }

    /* Adds the items of a decoded part, each to the bucket of its depth (0..15). */
    final void addPart(LayerDecoder part) {
        if (part.items != null) {
            for (int i = 0; i < part.items.size(); i++) {
                ItemInfo item = (ItemInfo) part.items.elementAt(i);
                int depth = item.getDepth();
                if (depth < 0) {
                    depth = 0;
                } else if (depth > 15) {
                    depth = 15;
                }
                this.buckets[depth].addElement(item);
            }
        }
        long[] times = new long[this.timestamps.length + 1];
        System.arraycopy(this.timestamps, 0, times, 0, this.timestamps.length);
        times[this.timestamps.length] = part.startTime;
        this.timestamps = times;
    }
}
