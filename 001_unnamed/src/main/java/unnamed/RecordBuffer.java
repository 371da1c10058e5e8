/*
 * Reuses one byte array to write, read, update and append record store entries through data
 * streams. Callers get a cleared writer from beginWrite, write their fields, then pass the bytes
 * to updateRecord or appendRecord. readRecord loads a record into the same array, so a read
 * discards any pending write and a write overwrites the last read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordBuffer
{

    RecordBuffer(int i)
    {
        buffer = new ByteBufferStream(4000);
        writer = new DataOutputStream(buffer);
        byteSource = new ResettableInputStream(buffer.getBuffer());
        reader = new DataInputStream(byteSource);
    }

    public final DataOutputStream beginWrite()
    {
        buffer.reset();
        return writer;
    }

    final DataInputStream readRecord(RecordStore recordStore, int recordId)
    {
        try
        {
            int size = recordStore.getRecordSize(recordId);
            byte b[];
            // A larger record replaces the array with one a third bigger than the record, so 6000
            // bytes gives 8000, and the writer then uses the new array too.
            if((b = buffer.getBuffer()).length < size)
            {
                buffer.setBuffer(null);
                byteSource = null;
                reader = null;
                byte[] larger = new byte[(size << 2) / 3];
                byteSource = new ResettableInputStream(larger);
                reader = new DataInputStream(byteSource);
                buffer.setBuffer(larger);
            } else
            if(buffer.getBuffer() != byteSource.getBuffer())
            {
                byteSource = new ResettableInputStream(buffer.getBuffer());
                reader = new DataInputStream(byteSource);
            }
            byteSource.reset();
            reader.reset();
            recordStore.getRecord(recordId, buffer.getBuffer(), 0);
            int avail = recordStore.getRecordSize(recordId);
            // Limits reads to the record's size so bytes left past it from earlier use are not
            // read.
            byteSource.setCount(avail);
            return reader;
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }

    final void updateRecord(RecordStore recordStore, int recordId)
    {
        try
        {
            recordStore.setRecord(recordId, buffer.getBuffer(), 0, buffer.size());
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }

    public final int appendRecord(RecordStore recordStore) throws javax.microedition.rms.RecordStoreException
    {
        try
        {
            return recordStore.addRecord(buffer.getBuffer(), 0, buffer.size());
        }
        catch(Throwable t)
        {
            throw rethrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked, so the throwable is thrown as is. The declared return type only
        // lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    ByteBufferStream buffer;
    private DataOutputStream writer;
    private ResettableInputStream byteSource;
    private DataInputStream reader;
}
