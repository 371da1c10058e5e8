/*
 * Keeps ResettableItem objects in a growable array; clear resets each held item, zeroes the count
 * and sets the selection and mark indices to -1.
 */
package unnamed;

public final class ItemList {
    public ResettableItem[] items;
    public int size;
    public int selectedIndex;
    public int markIndex;

    public ItemList() {
        this.items = new ResettableItem[10];
        this.clear();
    }

    public final void clear() {
        // Covers all slots, including items left beyond size.
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null) {
                this.items[i].reset();
            }
        }

        this.size = 0;
        this.selectedIndex = -1;
        this.markIndex = -1;
    }

    public final void add(ResettableItem item) {
        if (this.size == this.items.length) {
            // Grows by five: a full array of 10 becomes 15.
            ResettableItem[] grown = new ResettableItem[this.size + 5];
            System.arraycopy(this.items, 0, grown, 0, this.size);
            this.items = grown;
        }

        this.items[this.size] = item;
        this.size++;
    }
}
