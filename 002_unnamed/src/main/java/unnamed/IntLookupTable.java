package unnamed;

/**
 * Sorted array of integer keys with binary-search lookup.
 */
public abstract class IntLookupTable {
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public int scrollX;
    public int scrollY;
    /**
     * keys must stay sorted in ascending order over the first size entries for indexOf to work.
     */
    public int[] keys = new int[100];
    public int[] values = new int[100];
    public int size;

    public final void setViewport(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    public final void setScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
        reset();
    }

    /** Reset count to 0; shrink if oversized. */
    public final void reset() {
        size = 0;
        if (keys.length > 100) {
            // An array grown past 100 entries is replaced with 50 entries on reset, which releases
            // the memory; the contents are discarded because size is 0.
            keys = new int[50];
            values = new int[50];
        }
    }

    public final boolean isVisible() {
        boolean visible;
        return visible = (viewX <= viewWidth) && (viewY <= viewHeight) && (scrollX != 0);
    }

    /** Binary search for key. */
    public final int indexOf(int key) {
        // Key 0 is never found, and a negative key is searched by its absolute value, so the
        // stored keys are expected to be positive.
        if (key == 0) {
            return -1;
        }
        // Abs(key)
        if (key < 0) {
            key = -key;
        }
        int outIdx = -1;
        int lo = 0;
        int hi = size;
        boolean done = false;
        while (!done && (hi > lo)) {
            outIdx = (lo + hi) >> 1;

            int currentKey = keys[outIdx];
            if (key < currentKey) {
                hi = outIdx;
                continue;
            }
            if (key > currentKey) {
                lo = outIdx + 1;
                continue;
            }
            done = true;
        }

        if (done) {
            return outIdx;
        }
        return -1;
    }

    /** Index of the key, or -1 if its value has flag 0x1000000 set or its low 4 bits differ from mask. */
    public final int findValue(int key, int mask) {
        int idx = indexOf(key);

        if (idx >= 0) {
            int val = values[idx];
            // Bit 0x1000000 makes an entry hidden from this lookup, and the low 4 bits of the
            // value must equal mask exactly.
            if (((val & 0x1000000) != 0) || (mask != (val & 0xF))) {
                idx = -1;
            }
        }
        return idx;
    }

    /** OR the flags into the value at index, if the index is in range. */
    public final void orFlags(int index, int flags) {
        if ((index >= 0) && (index < size)) {
            values[index] |= flags;
        }
    }
}
