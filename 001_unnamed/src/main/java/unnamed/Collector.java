package unnamed;

/**
 * A growable list of objects in insertion order (no nulls); the elements are items[0 .. size-1].
 */
public final class Collector {
    public Object[] items;
    public int size;

    public Collector() {
        this(10);
    }

    public Collector(int capacity) {
        this.items = new Object[capacity > 0 ? capacity : 1];
    }

    public final void add(Object element) {
        if (element == null) {
            throw new IllegalArgumentException("ArrayList cannot contain a null element.");
        }
        if (this.size == this.items.length) {
            Object[] larger = new Object[this.items.length * 2];
            System.arraycopy(this.items, 0, larger, 0, this.size);
            this.items = larger;
        }
        this.items[this.size++] = element;
    }

    public final Object get(int index) {
        if (index < 0 || index >= this.size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return this.items[index];
    }

    public final int indexOf(Object element) {
        for (int i = 0; i < this.size; i++) {
            if (this.items[i].equals(element)) {
                return i;
            }
        }
        return -1;
    }

    public final boolean hasElement(Object element) {
        return indexOf(element) != -1;
    }

    public final boolean remove(Object element) {
        int index = indexOf(element);
        if (index == -1) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public final Object removeAt(int index) {
        Object removed = get(index);
        System.arraycopy(this.items, index + 1, this.items, index, this.size - index - 1);
        this.items[--this.size] = null;
        return removed;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }

    /**
     * Copies the elements into target, which must hold at least size elements, and returns it.
     */
    public final Object[] toArray(Object[] target) {
        System.arraycopy(this.items, 0, target, 0, this.size);
        return target;
    }
}
