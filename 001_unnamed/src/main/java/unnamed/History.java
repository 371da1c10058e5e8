/*
 * Holds a list of strings with a cursor into it; current, hasNext and hasPrevious only read the
 * cursor, and clear empties the list and resets the cursor.
 */
package unnamed;

import java.util.Vector;

public final class History {
    /**
     * Index of the current entry in items; -1 means there is none, as after construction or clear,
     * so current then returns null.
     */
    public int    position;
    public boolean open;
    public Vector items;

    public History() {
        position = -1;
        items = null;
        items = new Vector();
        open = true;
    }

    public final String current() {
        if (position >= 0) return (String) items.elementAt(position);
        return null;
    }

    public final boolean hasNext() {
        if (position + 1 < items.size()) return true;
        return false;
    }

    public final boolean hasPrevious() {
        if (position > 0) return true;
        return false;
    }

    public final void clear() {
        position = -1;
        items.setSize(0);
    }
}
