package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The address book: saved places, kept in the record store "polaris_addressbook" (record 1: int
 * format 1, int revision, int n, n entries) and synchronised with the server list (revision).
 */
public final class LocationStore {
    /** revision of the server list the entries were last synchronised with */
    public static int revision = 0;

    private static RecordStoreManager store;
    private static Vector records = new Vector();
    private static boolean loaded = false;
    private static boolean dirty = false;

    public static void setStore(RecordStoreManager manager) {
        store = manager;
    }

    /** reads the stored entries, replacing those in memory */
    public static void load() {
        records.removeAllElements();
        loaded = true;
        dirty = false;
        RecordHandle handle = store != null ? store.openStore("polaris_addressbook", false) : null;
        if (handle == null) {
            return;
        }
        try {
            byte[] data = handle.getRecord(1);
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                in.readInt();
                revision = in.readInt();
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    AddressBookEntry r = new AddressBookEntry();
                    r.read(in, true);
                    records.addElement(r);
                }
                in.close();
            }
        } catch (Exception e) {
            // an unreadable store leaves the entries read so far
        }
        handle.closeStore();
    }

    /** writes the entries if they changed; true when something was written */
    public static boolean save() {
        if (!dirty || store == null) {
            return false;
        }
        RecordHandle handle = store.openStore("polaris_addressbook", true);
        if (handle == null) {
            return false;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(1);
            out.writeInt(revision);
            out.writeInt(records.size());
            for (int i = 0; i < records.size(); i++) {
                ((AddressBookEntry) records.elementAt(i)).write(out, true);
            }
            out.close();
            byte[] data = bytes.toByteArray();
            if (handle.getRecordCount() == 0) {
                handle.addRecord(data, 0, data.length);
            } else {
                handle.setRecord(1, data, 0, data.length);
            }
            dirty = false;
        } catch (Exception e) {
        }
        handle.closeStore();
        return true;
    }

    /** makes sure the stored entries are in memory */
    public static void reset() {
        if (!loaded) {
            load();
        }
    }

    /** the entry at index, or null past the end (the book's list asks for entry 0 of an empty book) */
    public static AddressBookEntry get(int index) {
        reset();
        return index < records.size() ? (AddressBookEntry) records.elementAt(index) : null;
    }

    public static AddressBookEntry[] getRecords() {
        reset();
        AddressBookEntry[] all = new AddressBookEntry[records.size()];
        records.copyInto(all);
        return all;
    }

    public static int indexOf(AddressBookEntry record) {
        reset();
        return records.indexOf(record);
    }

    public static void remove(int index) {
        reset();
        records.removeElementAt(index);
        dirty = true;
    }

    /** adds an entry from the server list, replacing one with the same id */
    public static void add(AddressBookEntry record) {
        reset();
        for (int i = 0; i < records.size(); i++) {
            if (((AddressBookEntry) records.elementAt(i)).id == record.id && record.id != 0L) {
                records.setElementAt(record, i);
                dirty = true;
                return;
            }
        }
        records.addElement(record);
        dirty = true;
    }

    /** keeps an edited entry, adding it when it is new */
    public static void update(AddressBookEntry record) {
        reset();
        if (records.indexOf(record) < 0) {
            records.addElement(record);
        }
        dirty = true;
    }
}
