package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the platform properties of a Session, in order.
 */
public final class PropertyEnumeration implements Enumeration {
    private final PlatformProperty[] items;
    private int index;

    public PropertyEnumeration(PlatformProperty[] properties) {
        this.items = properties;
    }

    public final boolean hasMoreElements() {
        return this.index < this.items.length;
    }

    public final Object nextElement() {
        if (this.index < this.items.length) {
            return this.items[this.index++];
        }
        throw new NoSuchElementException();
    }
}
