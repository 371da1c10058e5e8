/*
 * Wraps an open MIDP RecordStore so record operations return status codes instead of throwing.
 * Write and close calls return 0 on success, -3 when the store is full and -2 on any other
 * failure. Reads return 0 or null when they fail, so callers must check the result before using
 * it.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordHandle {
    /**
     * Set by the constructor and used by every method; it is never null-checked, so it must not be
     * null.
     */
    public RecordStore store;

    public int addRecord(byte[] data, int offset, int length) {
    	int result = 0;
        try {
            this.store.addRecord(data, offset, length);
        }
        catch (RecordStoreFullException ex) {
            // RecordStoreFullException is caught before the general Exception, so a full store is
            // reported apart from other failures.
            result = -3;
        }
        catch (Exception ex) {
            result = -2;
        }
        return result;
    }
    
    public int setRecord(int index, byte[] data, int offset, int length) {
    	int result = 0;
        try {
            this.store.setRecord(index, data, offset, length);
        }
        catch (RecordStoreFullException ex) {
            result = -3;
        }
        catch (Exception ex) {
            result = -2;
        }
        return result;
    }
    
    public int getRecordCount() {
    	int recordCount = 0;
        try {
            recordCount = this.store.getNumRecords();
        }
        catch (Exception ex) {}
        // Zero is returned both for an empty store and when the count could not be read.
        return recordCount;
    }
    
    public int closeStore() {
    	int result = 0;
        try {
            this.store.closeRecordStore();
        }
        catch (Exception ex) {
            result = -2;
        }
        return result;
    }
    
    /**
     * Returns 0 once the store reports it is not open, which covers a store opened several times;
     * -2 means some other error ended the loop.
     */
    public int closeStoreChecked() {
    	int result = 0;
        try {
            // keeps closing until the store reports that it is no longer open
            while (true) {
                this.store.closeRecordStore();
            }
        }
        catch (RecordStoreNotOpenException ex) {}
        catch (Exception ex) {
            result = -2;
        }
        return result;
    }

    public int getRecordSize(int index) {
        int size = 0;
        try {
            size = this.store.getRecordSize(index);
        }
        catch (Exception ex) {}
        return size;
    }

    public byte[] getRecord(int index) {
        byte[] record = null;
        try {
            record = this.store.getRecord(index);
        }
        catch (Exception ex) {}
        // Null here means the read failed or the record has no data, so callers must check it
        // before use.
        return record;
    }
    
    public RecordHandle(RecordStore store, String name) {
        this.store = store;
    }
}
