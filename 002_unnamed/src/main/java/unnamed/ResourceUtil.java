/*
 * Static helpers over record stores laid out in three parts. Record 1 holds a UTF string whose
 * non-empty value marks the store as filled, record 2 holds the UTF names of the resources, and
 * the resources themselves start at record 3. Lookups build a name-to-record-id table from record
 * 2, loadChunk writes resource n into record n + 3, and clearResourceStore recreates a store with
 * its three leading records. The shared store field must be set before any call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class ResourceUtil {

    public static RecordStoreManager store;


    /**
     * The k-th name in record 2 (counting from 0) maps to record id k + 3, for recordCount - 2
     * names. For example, recordCount 10 reads 8 names into a table of capacity 80 / 7 = 11. A
     * missing record 2 gives an empty table.
     */
    private static Hashtable buildIndex(RecordHandle handle) throws IOException {
        int recordCount = handle.getRecordCount();
        int capacity = (recordCount - 3 + 1) * 10 / 7;
        Hashtable index = new Hashtable(capacity);
        byte[] data;
        if ((data = handle.getRecord(2)) != null) {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

            for (int i = 0; i < recordCount - 3 + 1; ++i) {
                index.put(stream.readUTF(), new Integer(i + 3));
            }

            stream.close();
        }

        return index;
    }

    public static void clearResourceStore(RecordList record) {
        // Does nothing while dirty is set, and sets dirty itself after a successful clear.
        if (!record.dirty) {
            boolean cleared = false;

            try {
                // The store is closed before it is deleted (RMS deletes no open store).
                if (record.recordStore.closeStore() == 0)
                    if (store.deleteStore(record.name) == 0) {
                        record.recordStore = store.openStore(record.name, true);
                        if (record.recordStore != null) {
                            // Three empty records recreate the leading slots, so resource position
                            // 0 lands in record 3, as loadChunk expects.
                            record.recordStore.addRecord((byte[]) null, 0, 0);
                            record.recordStore.addRecord((byte[]) null, 0, 0);
                            record.recordStore.addRecord((byte[]) null, 0, 0);
                            record.dirty = true;
                            cleared = true;
                        }
                    }

                if (!cleared) {
                    throw new Exception(new StringBuffer().append("ResourceStoreManager.clearResourceRMS: RMS ").append(record.name).append(" failed to clear").toString());
                }
            } catch (Throwable e) {
                // A failed close, delete or reopen leaves cleared false. The thrown Exception then
                // reaches the caller as a RuntimeException whose message is that Exception's
                // toString.
                throw ResourceUtil.rethrow(e);
            }
        }
    }

    // rethrows an unchecked throwable as it is, a checked one wrapped, without declaring it
    private static RuntimeException rethrow(Throwable thrown) {
        if (thrown instanceof RuntimeException)
            throw (RuntimeException) thrown;
        if (thrown instanceof Error)
            throw (Error) thrown;
        return new RuntimeException(thrown.toString());
    }

    /**
     * Any exception from openStore is swallowed and gives null.
     */
    public static RecordHandle openResource(String name) {
        RecordHandle handle = null;

        try {
            handle = store.openStore(name, false);
        } catch (Exception e) {
        }

        return handle;
    }

    public static byte[] readResourceAt(RecordHandle handle, int recordId) {
        byte[] data = null;
        if (handle != null) {
            data = handle.getRecord(recordId);
        }

        return data;
    }

    /**
     * Returns null when the store, the name in record 2 or the record itself cannot be had. The
     * handle is closed whenever it was opened.
     */
    public static byte[] readNamedResource(String storeName, String resourceName) {
        byte[] data = null;
        RecordHandle handle = null;

        try {
            if ((handle = store.openStore(storeName, false)) != null) {
                Hashtable index = buildIndex(handle);
                Integer recordId;
                if ((recordId = ((Integer) index.get(resourceName))) != null) {
                    data = handle.getRecord(recordId.intValue());
                }
            }
        } catch (Exception e) {
        }

        if (handle != null) {
            handle.closeStore();
        }

        return data;
    }

    public static Hashtable readIndex(RecordHandle handle) {
        Hashtable index = null;

        try {
            if (handle != null) {
                index = buildIndex(handle);
            }
        } catch (Exception e) {
        }

        return index;
    }

    /**
     * position is zero-based: position 2 targets record 5, and on a store of 3 records two empty
     * records are appended first. A failed append stops the loop and skips setRecord.
     */
    public static void loadChunk(RecordHandle handle, byte[] data, int position) {
        int recordCount;
        int result = 0;
        position += 3;

        for (recordCount = handle.getRecordCount(); recordCount < position && (result = handle.addRecord((byte[]) null, 0, 0)) == 0; ++recordCount) {
        }

        if (result == 0) {
            result = handle.setRecord(position, data, 0, data.length);
        }

        if (result != 0) {
            // A result of -3 from addRecord or setRecord sets the loader's complete flag; other
            // non-zero results have no further effect.
            if (result == -3) {
                JarResourceLoader.instance.complete = true;
            }

        }
    }

    public static boolean hasResource(String name) {
        boolean present = false;
        RecordHandle handle = null;

        try {
            if ((handle = store.openStore(name, false)) != null) {
                present = hasContent(handle);
            }
        } catch (Exception e) {
        }

        if (handle != null) {
            handle.closeStore();
        }

        return present;
    }

    /**
     * True only when record 1 exists and starts with a non-empty UTF string; any read error gives
     * false.
     */
    static boolean hasContent(RecordHandle handle) {
        boolean present = false;

        try {
            byte[] data;
            if ((data = handle.getRecord(1)) != null) {
                DataInputStream stream;
                String text = (stream = new DataInputStream(new ByteArrayInputStream(data))).readUTF();
                stream.close();
                if (text.length() > 0) {
                    present = true;
                }
            }
        } catch (Exception e) {
        }

        return present;
    }
}
