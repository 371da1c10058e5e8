/*
 * Thin wrapper around MIDP RecordStore that turns exceptions into status codes or null.
 * storeStatus opens a store without creating it and closes it at once, only to probe it. openStore
 * wraps the open store in a RecordHandle, and deleteStore returns 0 on success or -2 on any
 * failure.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStoreManager {

    // Returns 0 if the store exists, -1 if it is missing, -2 on any other error.
    public int storeStatus(String name) {
        int status = 0;
        try {
            boolean create = false;
            RecordStore rs;
            (rs = RecordStore.openRecordStore(name, create)).closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            status = -1;
        } catch (Exception e) {
            status = -2;
        }
        return status;
    }

    public RecordHandle openStore(String name, boolean create) {
        try {
            RecordStore fp = RecordStore.openRecordStore(name, create);
            // The store stays open inside the returned handle.
            return new RecordHandle(fp, name);
        } catch (Exception e) {
            // Any failure, including a missing store when create is false, yields null.
            return null;
        }
    }

    public int deleteStore(String name) {
        int status = 0;
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            status = -2;
        }
        return status;
    }

    public String[] listStores() {
        // RecordStore returns null here when the suite has no stores.
        return RecordStore.listRecordStores();
    }
}
