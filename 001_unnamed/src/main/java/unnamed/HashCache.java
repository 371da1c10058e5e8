package unnamed;

import java.util.Hashtable;

public final class HashCache {
    public Hashtable[] buckets;

    private int current = 0;
    private int size = 0;

    public HashCache() {
        buckets = new Hashtable[1];
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new Hashtable();
        }
    }

    public final void remove2(final String key) {
        for (int i = 0; i < buckets.length; ++i) {
            if (buckets[i].remove(key) != null) {
                break;
            }
        }
    }

    public final void put2(final String key, final byte[] value) {
        if (buckets[current].put(key, value) == null) {
            size += value.length;
        }

        if (size > 32000) {
            ++current;
            current = 0;
            size = 0;
            buckets[current].clear();
        }
    }
}
