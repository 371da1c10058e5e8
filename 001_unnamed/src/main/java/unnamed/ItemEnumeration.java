/*
 * Enumerates the given array in order from index 0, returning each element once, and throws
 * NoSuchElementException once it is exhausted.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class ItemEnumeration implements Enumeration {
    /**
     * Held by reference, so later changes to the array show through.
     */
    private Object[] items;
    private int index;

    private ItemEnumeration(Object[] hardwareKeys, byte b) {
        this.items = hardwareKeys;
    }

    public final boolean hasMoreElements() {
        if (this.index < this.items.length) {
            return true;
        }
        return false;
    }

    public final Object nextElement() {
        if (this.index < this.items.length) {
            return this.items[this.index++];
        }
        throw new NoSuchElementException();
    }

    public ItemEnumeration(Object[] hardwareKeys) {
        this(hardwareKeys, (byte) 0);
    }

}
