/*
 * Carries a list response (type 15, protocol version 1) as parallel per-slot arrays plus
 * address-book entries, and serializes part of it. writeTo emits entryCount, then a type byte and
 * an offset int for each of the first entryCount slots, then a fixed trailer; the other arrays and
 * the entries are not written.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * List response event (version 15.1).
 *
 * <p>Wire format written by {@link #writeTo(DataOutputStream)}:
 * <pre>
 * byte count
 * count x { byte slotType; int slotOffset; }
 * byte[7] trailer -- 3, 1, 3, 13, 4, 15, 0
 * </pre>
 */
public final class ListResponse extends Request {

    public byte[] slotTypes;
    public int[] slotOffsets;
    public int[] slotSizes;
    public long[] startTimes;
    public long[] endTimes;
    public int[] slotFlags;

    public AddressBookEntry[] entries;
    public AddressBookEntry[] pendingEntries;

    /**
     * Must not exceed the slot array lengths (2 after construction), or writeTo throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte entryCount;

    public ListResponse() {
        this.slotTypes = new byte[2];
        this.slotOffsets = new int[2];
        this.slotSizes = new int[2];
        this.slotFlags = new int[2];
        this.startTimes = null;
        this.endTimes = null;
        this.entries = null;
        this.pendingEntries = null;
        this.entryCount = 0;
    }

    @Override
    public final byte getType() {
        return 15;
    }

    @Override
    public final byte getProtocolVersion() {
        return 1;
    }

    @Override
    public final void writeTo(DataOutputStream stream)
            throws IOException {
        // With entryCount 2 the stream gets 1 + 2×5 + 7 = 18 bytes.
        stream.writeByte(this.entryCount);

        // A zero or negative count writes no pairs, only the count byte and trailer.
        for (int i = 0; i < this.entryCount; ++i) {
            stream.writeByte(this.slotTypes[i]);
            stream.writeInt(this.slotOffsets[i]);
        }

        // fixed seven-byte trailer
        stream.writeByte(3);
        stream.writeByte(1);
        stream.writeByte(3);
        stream.writeByte(13);
        stream.writeByte(4);
        stream.writeByte(15);
        stream.writeByte(0);
    }
}
