/*
 * Growable array of distinct ints kept in insertion order. Every add first scans for the value, so
 * membership tests and inserts take time linear in count.
 */
package unnamed;

public final class IntSet {
    public int[] items;
    public int count;

    /**
     * Grows target until its length exceeds both counts together, so no copy can overflow even if
     * nothing is a duplicate. For example, counts 150 and 60 on a length-100 target give a total
     * of 210 and two grows, to 300.
     */
    public final void addAllTo(IntSet target) {
        int total = this.count + target.count;
        while (total >= target.items.length) {
            target.grow();
        }

        for (int i = 0; i < this.count; ++i) {
            if (!target.contains(this.items[i])) {
                target.items[target.count] = this.items[i];
                ++target.count;
            }
        }
    }

    public final void clear() {
        // Arrays grown past 100 slots go back to 100.
        if (this.items.length > 100) {
            this.items = new int[100];
        }

        this.count = 0;
    }

    public final void add(int value) {
        if (!this.contains(value)) {
            if (this.count >= this.items.length) {
                this.grow();
            }

            this.items[this.count] = value;
            ++this.count;
        }
    }

    public final boolean contains(int value) {
        boolean found = false;

        for (int i = 0; i < this.count; ++i) {
            if (value == this.items[i]) {
                found = true;
                break;
            }
        }

        return found;
    }

    public final int indexOf(int value) {
        int index = -1;

        for (int i = 0; i < this.count; ++i) {
            if (value == this.items[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    private void grow() {
        int[] old = this.items;
        this.items = new int[old.length + 100];
        System.arraycopy(old, 0, this.items, 0, old.length);
    }

    public IntSet() {
        items = new int[100];
        this.count = 0;
    }
}
