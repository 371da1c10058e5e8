/*
 * DataStore backed by MIDP record stores, with one record store per name and each value kept as
 * record ID 1. save serializes an entry into a pooled byte stream and writes it as that record.
 * load reads the record into a pooled buffer and deserializes it. One reader and one writer are
 * kept in a cache guarded by separate locks, so repeated calls reuse buffers. Record store
 * failures are wrapped in IOException and thrown unchecked. load and save catch them and return
 * false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage implements DataStore {

    /**
     * Pooled read buffer. It is taken out of the cache while in use, so two threads never share
     * it.
     */
    private ResettableInputStream cachedReader;
    private ByteBufferStream cachedWriter;
    private Object readLock;
    private Object writeLock;

    public RecordStorage() {
        readLock = new Object();
        writeLock = new Object();
    }

    /**
     * The writer is removed from the cache under the lock, so a concurrent save allocates its own.
     * A reused writer is reset, and a new one starts with a 4096-byte capacity.
     */
    private ByteBufferStream borrowWriter() {
        ByteBufferStream writer;
        synchronized (writeLock) {
            writer = cachedWriter;
            cachedWriter = null;
        }
        if (writer == null) {
            writer = new ByteBufferStream(4096);
        } else {
            writer.reset();
        }
        return writer;
    }

    /**
     * A cached reader is reused only if its buffer holds at least size bytes. Otherwise a buffer
     * of exactly size bytes is allocated. Either way the cache is emptied while the reader is
     * borrowed.
     */
    private ResettableInputStream borrowReader(int size) {
        ResettableInputStream reader = null;
        synchronized (readLock) {
            if (cachedReader != null && cachedReader.getBuffer().length >= size) {
                reader = cachedReader;
            }
            cachedReader = null;
        }
        if (reader == null) {
            reader = new ResettableInputStream(new byte[size]);
        }
        return reader;
    }

    public final boolean delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
            return true;
        } catch (RecordStoreException recordstoreexception) {
            return false;
        }
    }

    /**
     * Opening uses create=false, so a store that does not exist fails and load returns false. The
     * readable range is limited to the bytes actually copied, so any longer buffer tail from an
     * earlier read is not parsed.
     */
    public final boolean load(String name, Serializable entry) {
        ResettableInputStream reader = null;
        Object handle = null;
        try {
            handle = open(name, false);
            reader = borrowReader(size(handle));
            reader.setRange(0, readInto(handle, reader.getBuffer()));
            entry.readFrom(new DataInputStream(reader));
            return true;
        } catch (IOException ioexception) {
            return false;
        } finally {
            if (reader != null) {
                ResettableInputStream reader2 = reader;
                RecordStorage storage1 = this;

                synchronized (readLock) {
                    // The returned reader replaces the cached one only if the cache is empty or
                    // the returned buffer is larger. This way the pool keeps the biggest buffer.
                    if (storage1.cachedReader == null || storage1.cachedReader.getBuffer().length < reader2.getBuffer().length) {
                        storage1.cachedReader = reader2;
                    }
                }
            }
            close(handle);
        }
    }

    /**
     * The entry is fully serialized before the store is opened, so a serialization failure does
     * not create or touch the record store.
     */
    public final boolean save(String name, Serializable entry) {
        Object handle = null;
        ByteBufferStream writer = null;
        try {
            writer = borrowWriter();
            entry.writeTo(new DataOutputStream(writer));
            handle = open(name, true);
            writeFrom(handle, writer.getBuffer(), writer.size());
            return true;
        } catch (IOException ioexception) {
            return false;
        } finally {
            if (writer != null) {
                ByteBufferStream writer2 = writer;
                RecordStorage storage1 = this;

                synchronized (writeLock) {
                    // The largest writer is kept, as in load.
                    if (storage1.cachedWriter == null || storage1.cachedWriter.getBuffer().length < writer2.getBuffer().length) {
                        storage1.cachedWriter = writer2;
                    }
                }
            }
            close(handle);
        }
    }

    public final Object open(String s) {
        return open(s, true);
    }

    /**
     * RecordStoreException is turned into an IOException that rethrow raises without a throws
     * clause.
     */
    private static Object open(String s, boolean create) {
        try {
            return RecordStore.openRecordStore(s, create);
        } catch (RecordStoreException recordstoreexception) {
            throw rethrow(new IOException(recordstoreexception.toString()));
        }
    }

    /**
     * Copies record 1 into the buffer starting at offset 0 and returns its length. The buffer must
     * be at least getRecordSize(1) long.
     */
    public final int readInto(Object handle, byte[] buffer) {
        try {
            return ((RecordStore) handle).getRecord(1, buffer, 0);
        } catch (RecordStoreException recordstoreexception) {
            throw rethrow(new IOException(recordstoreexception.toString()));
        }
    }

    public final void writeFrom(Object handle, byte[] src, int size) {
        try {
            RecordStore store = (RecordStore) handle;
            // A next record ID of 1 means no record was ever added, so addRecord creates ID 1.
            // Otherwise record 1 already exists and is overwritten.
            if (store.getNextRecordID() == 1) {
                store.addRecord(src, 0, size);
            } else {
                store.setRecord(1, src, 0, size);
            }
        } catch (RecordStoreException recordstoreexception) {
            throw rethrow(new IOException(recordstoreexception.toString()));
        }
    }

    public final int size(Object handle) {
        try {
            return ((RecordStore) handle).getRecordSize(1);
        } catch (RecordStoreException recordstoreexception) {
            throw rethrow(new IOException(recordstoreexception.toString()));
        }
    }

    /**
     * A null handle, left from a failed open, is skipped. Close errors are ignored.
     */
    public final void close(Object handle) {
        if (handle != null) {
            try {
                ((RecordStore) handle).closeRecordStore();
            } catch (RecordStoreException recordstoreexception) {
            }
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception passes through undeclared. The
        // RuntimeException return type lets callers write "throw rethrow(...)", so the compiler
        // sees that the method ends there.
        throw (T) thrown;
    }
}
