package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Address book upload (request type 16): entries to remove (by server id), entries to update and
 * entries to add. The reply (25) gives the server ids of the added entries, which the loader puts
 * into ids in the order of items.
 *
 * <p>Wire format written by {@link #writeTo(DataOutputStream)}:
 * <pre>
 * byte idCount (1)
 * byte removeFlag, removeFlag x long requestIds
 * byte updateFlag, updateFlag x entry backItems
 * byte itemCount, itemCount x entry items
 * </pre>
 * An entry is written as AddressBookEntry.write(out, false).
 */
public final class NavStack extends Request {
    public byte idCount;
    /** number of entries to remove, and their server ids */
    public byte removeFlag;
    public long[] requestIds;
    /** number of entries to update, and the entries */
    public byte updateFlag;
    public AddressBookEntry[] backItems;
    /** number of entries to add, and the entries */
    public byte itemCount;
    public AddressBookEntry[] items;
    /** server ids of the added entries, filled from the reply */
    public long[] ids;

    public NavStack() {
        reset();
    }

    /** empties all three lists; each holds one entry until a caller sets larger arrays */
    public final void reset() {
        idCount = 0;
        removeFlag = 0;
        updateFlag = 0;
        itemCount = 0;
        requestIds = new long[1];
        backItems = new AddressBookEntry[1];
        items = new AddressBookEntry[1];
        ids = null;
    }

    public final byte getType() {
        return 16;
    }

    public final byte getProtocolVersion() {
        return 1;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(idCount);
        out.writeByte(removeFlag);
        for (int i = 0; i < removeFlag; i++) {
            out.writeLong(requestIds[i]);
        }
        out.writeByte(updateFlag);
        for (int i = 0; i < updateFlag; i++) {
            backItems[i].write(out, false);
        }
        out.writeByte(itemCount);
        for (int i = 0; i < itemCount; i++) {
            items[i].write(out, false);
        }
        out.flush();
    }
}
