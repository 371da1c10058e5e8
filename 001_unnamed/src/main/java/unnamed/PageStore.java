/*
 * Persists paged data in RMS. Each page has a data store and an index store, each holding one
 * record with id 1, and an info store records the active page and current size. isAvailable must
 * run first to open every store, and releaseResources closes them. The active page is edited in
 * one shared write buffer and saved by flushPage. All reads share one input buffer, so a returned
 * stream is valid only until the next read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Multi-page persistence store using RMS record stores partitioned by page index
public final class PageStore extends RecordCache {
    
    private RecordStore[] pageStores;
    private RecordStore[] indexStores;
    private RecordStore infoStore;
    
    private ResettableInputStream inputBuffer;
    private DataInputStream input;
    private ByteBufferStream outputBuffer;
    private DataOutputStream output;
    
    private ByteBufferStream infoBuffer;
    private DataOutputStream infoOutput;
    
    /**
     * Page whose write-buffer bytes were last copied into the input buffer, or -1 once readRecord
     * has put other data there.
     */
    private int loadedIndex = -1;

    public PageStore() {
        super(10, 64000);
        outputBuffer = new ByteBufferStream(maxSize);
        output = new DataOutputStream(outputBuffer);
        infoBuffer = new ByteBufferStream(32000);
        infoOutput = new DataOutputStream(infoBuffer);
        inputBuffer = new ResettableInputStream(new byte[maxSize]);
        input = new DataInputStream(inputBuffer);
    }

    // opens all RMS record stores
    public boolean isAvailable() {
        // If opening fails part way, the stores already opened stay open, false is returned and
        // activePage is not set.
        pageStores = new RecordStore[pageCount];
        indexStores = new RecordStore[pageCount];
        try {
            for (int i = 0; i < pageCount; i++) {
                pageStores[i] = RecordStore.openRecordStore("CPage" + i, true);
                indexStores[i] = RecordStore.openRecordStore("CIndex" + i, true);
            }
            infoStore = RecordStore.openRecordStore("CInfo", true);
        } catch (RecordStoreException e) {
            return false;
        }
        activePage = 0;
        return true;
    }

    // loads a page's record into the write buffer and returns its stream, or null if the page is empty
    final DataOutputStream openPageOutput(int k) {
        try {
            RecordStore rs = pageStores[k];
            if (rs.getNumRecords() < 1) {
                return null;
            }
            outputBuffer.reset();
            // The stored page replaces the buffer contents and the count is set to the record
            // size, so output now holds the saved page.
            rs.getRecord(1, outputBuffer.getBuffer(), 0);
            int recordSize = rs.getRecordSize(1);
            outputBuffer.setCount(recordSize);
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    // returns shared write stream
    public DataOutputStream openWriteStream() {
        return output;
    }

    // opens read stream for a page
    public DataInputStream openPageRead(int k) {
        if (k == activePage) {
            inputBuffer.reset();
            // The copy is skipped only when this page is already loaded and its size is unchanged.
            // For example, 500 bytes loaded and 600 now buffered forces a fresh copy.
            if (k != loadedIndex || (k == loadedIndex && outputBuffer.size() != inputBuffer.available())) {
                loadedIndex = k;
                inputBuffer.reset();
                System.arraycopy(outputBuffer.getBuffer(), 0, inputBuffer.getBuffer(), 0, outputBuffer.size());
                inputBuffer.setCount(outputBuffer.size());
            }
            return input;
        }
        // Other pages are read from their stored record 1, which marks any loaded active-page copy
        // stale.
        return readRecord(pageStores[k], 1);
    }

    // opens read stream for page index
    public DataInputStream openPageInput(int k) {
        return readRecord(indexStores[k], 1);
    }

    // opens read stream for header/info record
    final DataInputStream openHeaderStream() {
        return readRecord(infoStore, 1);
    }

    // flush active write buffer to record store
    public boolean flushPage() {
        RecordStore rs = pageStores[activePage];
        try {
            // A next id of 1 means the store never held a record, so addRecord creates id 1;
            // otherwise record 1 is overwritten.
            if (rs.getNextRecordID() == 1) {
                rs.addRecord(outputBuffer.getBuffer(), 0, outputBuffer.size());
            } else {
                rs.setRecord(1, outputBuffer.getBuffer(), 0, outputBuffer.size());
            }
            // The buffer is cleared on success and on failure, so unsaved bytes are lost if the
            // write fails.
            outputBuffer.reset();
            return true;
        } catch (Exception e) {
            outputBuffer.reset();
            return false;
        }
    }

    // write active page metadata to info store
    final boolean resetActive() {
        try {
            try {
                infoBuffer.reset();
                // The info record is one byte of page index followed by a four-byte size, and
                // writeByte keeps only the low 8 bits.
                infoOutput.writeByte(activePage);
                infoOutput.writeInt(currentSize);
                if (infoStore.getNextRecordID() == 1) {
                    infoStore.addRecord(infoBuffer.getBuffer(), 0, infoBuffer.size());
                } else {
                    infoStore.setRecord(1, infoBuffer.getBuffer(), 0, infoBuffer.size());
                }
                infoBuffer.reset();
            } catch (RecordStoreException e) {
                infoBuffer.reset();
                return false;
            }
            return true;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // write a page's index record
    public boolean truncatePage(int k) {
        try {
            infoBuffer.reset();
            // writePage fills infoBuffer with page k's index, which is stored as record 1 of that
            // page's index store. infoBuffer is shared with resetActive and emptied afterwards.
            writePage(infoOutput, k);
            if (indexStores[k].getNextRecordID() == 1) {
                indexStores[k].addRecord(infoBuffer.getBuffer(), 0, infoBuffer.size());
            } else {
                indexStores[k].setRecord(1, infoBuffer.getBuffer(), 0, infoBuffer.size());
            }
            infoBuffer.reset();
        } catch (RecordStoreException e) {
            infoBuffer.reset();
            return false;
        }
        return true;
    }

    // load record from RMS into buffer and return reader stream
    private DataInputStream readRecord(RecordStore rs, int recordId) {
        try {
            try {
                if (rs.getNumRecords() < 1) {
                    return null;
                }
                inputBuffer.reset();
                // The input buffer is about to hold another record, so the active-page copy is
                // marked stale.
                loadedIndex = -1;
                input.reset();
                // The buffer is maxSize long. A larger record makes getRecord throw
                // ArrayIndexOutOfBoundsException, which the outer catch passes on.
                rs.getRecord(1, inputBuffer.getBuffer(), 0);
                int recordSize = rs.getRecordSize(1);
                inputBuffer.setCount(recordSize);
            } catch (RecordStoreException e) {
                return null;
            }
            return input;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // close all record stores
    public boolean releaseResources() {
        // isAvailable must have run, as pageStores is used directly. Close errors are ignored and
        // true is always returned.
        for (int i = 0; i < pageStores.length; i++) {
            try {
                if (pageStores[i] != null) {
                    pageStores[i].closeRecordStore();
                }
                if (indexStores[i] != null) {
                    indexStores[i].closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
        try {
            if (infoStore != null) {
                infoStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
        return true;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
