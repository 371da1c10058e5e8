package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Usage audit: counters and values by id (events, times, statistics), kept in the "audit_data"
 * store (record slot 1 or 2) and uploaded as request 36, whose reply is ignored.
 * Layout, in the store and on the wire: int clientVersion, byte slot, UTF language, UTF region,
 * short n, n x (short id, int value).
 */
public final class AuditLog extends Request {
    public int clientVersion;
    public int slot;
    public String language = "";
    public String region = "";
    private Hashtable values = new Hashtable();

    public final byte getType() {
        return 36;
    }

    public final byte getProtocolVersion() {
        return 0;
    }

    /** counts one more occurrence of event id */
    public final synchronized void record(int id) {
        setValue(id, getValue(id) + 1);
    }

    public final synchronized void setValue(int id, int value) {
        values.put(new Integer(id), new Integer(value));
    }

    public final synchronized int getValue(int id) {
        Integer v = (Integer) values.get(new Integer(id));
        return v == null ? 0 : v.intValue();
    }

    /** drops every counter and value */
    public final synchronized void reset() {
        values.clear();
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        write(out);
    }

    public final synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(clientVersion);
        out.writeByte(slot);
        out.writeUTF(language != null ? language : "");
        out.writeUTF(region != null ? region : "");
        out.writeShort(values.size());
        Enumeration keys = values.keys();
        while (keys.hasMoreElements()) {
            Integer id = (Integer) keys.nextElement();
            out.writeShort(id.intValue());
            out.writeInt(((Integer) values.get(id)).intValue());
        }
    }

    public final synchronized void read(DataInputStream in) throws IOException {
        clientVersion = in.readInt();
        slot = in.readByte();
        language = in.readUTF();
        region = in.readUTF();
        values.clear();
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            int id = in.readShort();
            setValue(id, in.readInt());
        }
    }
}
