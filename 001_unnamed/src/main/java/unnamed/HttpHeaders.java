/*
 * Ordered header list kept as two parallel vectors: put adds to both together, so index i in keys
 * pairs with index i in values. Every method locks the instance.
 */
package unnamed;

import java.util.Vector;

public final class HttpHeaders {
    private Vector keys = new Vector();
    private Vector values = new Vector();

    /**
     * Appends without replacing, so a repeated key keeps every value it was given.
     */
    public final synchronized void put(String key, String value) {
        keys.addElement(key);
        values.addElement(value);
    }

    /**
     * Case-insensitive lookup that returns the value added first for the key, or null.
     */
    public final synchronized String get(String key) {
        HttpHeaders t = this;
        int idx = -1;
        for (int i = 0, n = t.keys.size(); i < n; ++i) {
            if (((String) t.keys.elementAt(i)).equalsIgnoreCase(key)) {
                idx = i;
                break;
            }
        }
        if (idx >= 0) {
            return (String) values.elementAt(idx);
        } else
            return null;
    }

    /**
     * Returns null for an index at or past the end.
     */
    public final synchronized String keyAt(int idx) {
        if (idx < size())
            return (String) keys.elementAt(idx);
        else
            return null;
    }

    public final synchronized String valueAt(int idx) {
        if (idx < size())
            return (String) values.elementAt(idx);
        else
            return null;
    }

    private synchronized int size() {
        return keys.size();
    }
}
