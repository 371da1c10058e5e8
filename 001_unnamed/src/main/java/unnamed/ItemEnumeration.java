package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class ItemEnumeration implements Enumeration {
    private HardwareKey[] items;
    private int index;

    private ItemEnumeration(HardwareKey[] hardwareKeys, byte b) {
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

    public ItemEnumeration(HardwareKey[] hardwareKeys) {
        this(hardwareKeys, (byte) 0);
    }

}
