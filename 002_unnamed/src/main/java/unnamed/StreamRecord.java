/*
 * Reads one record from a stream in a fixed order: kind, serial, label, a flags byte, then a short
 * count of incident entries, each a delay byte followed by a UTF label. The stream has no field
 * tags, so the read order must match the writer. subRegion is not set here.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Deserializable record: kind + int + UTF string + flag byte +
// variable-length array of {byte, UTF} pairs.
public final class StreamRecord {

    public PackedResource subRegion;
    public byte  kind;
    public int   serial;
    public String label;
    public byte  flags;
    private TrafficIncident[] entries;

    public StreamRecord() {}

    public final void readFrom(DataInputStream stream) throws IOException {
        kind = stream.readByte();
        serial = stream.readInt();
        label = stream.readUTF();
        flags = stream.readByte();
        short length = stream.readShort();
        // A zero or negative count leaves entries untouched, which is null on a new record.
        if (length > 0) {
            entries = new TrafficIncident[length];
            for (int i = 0; i < length; i++) {
                entries[i] = new TrafficIncident();
                entries[i].delay = stream.readByte();
                entries[i].label = stream.readUTF();
            }
        }
    }
}
