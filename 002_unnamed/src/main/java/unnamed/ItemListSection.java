/*
 * Serializes a request of type 0x11 as a title (empty when null), the route mode, the region code,
 * an entry count and then that many ScreenParameter entries taken from items. writeTo first lowers
 * itemCount to the number of entries with a non-null value, so the announced count matches the
 * number of entries written. When itemCount is smaller, Hashtable enumeration order decides which
 * entries are sent.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ItemListSection extends Request {

    public String title;
    public short itemCount = 0;
    /**
     * Keys are Strings and values are ScreenParameter objects, as the casts in writeTo require.
     */
    public Hashtable items = new Hashtable();

    public final byte getType() {
        return 0x11;
    }

    public final byte getProtocolVersion() {
        return 0;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        ScreenParameter value;
        Enumeration keys;
        String e;
        short written = 0;
        // Clamps the announced count to the number of entries whose value is non-null; the loop
        // below writes exactly that many entries.
        keys = items.keys();
        while (keys.hasMoreElements()) {
            if (((ScreenParameter) items.get(keys.nextElement())).value != null) {
                written++;
            }
        }
        if (itemCount >= written) {
            itemCount = written;
        }
        out.writeUTF(title != null ? title : "");
        out.writeByte(AppSettings.routeMode);
        out.writeUTF(Settings.regionCode);
        out.writeShort(itemCount);
        if (itemCount > 0) {
            written = 0;
            keys = items.keys();
            // The loop stops at itemCount even when more non-null entries remain: with 5 non-null
            // entries and itemCount 2, only the first two in enumeration order are written.
            while (written < itemCount && keys.hasMoreElements()) {
                e = (String) keys.nextElement();
                if ((value = (ScreenParameter) items.get(e)).value != null) {
                    value.write(out, false);
                    written++;
                }
            }
        }
    }
}
