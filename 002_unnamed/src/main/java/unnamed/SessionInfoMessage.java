/*
 * Builds an outgoing request message from copies of a set of record lists and writes a header
 * followed by one name/version entry per list. The caller must set name, title, url and token
 * before writeTo, because DataOutputStream.writeUTF throws on null. getType and getProtocolVersion
 * return fixed values identifying the message.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class SessionInfoMessage extends Request {

    private RecordList[] entries;
    public String name;
    public String title;
    public String url;
    public String token;
    private byte format;

    public SessionInfoMessage(RecordList[] target) {
        this.format = 2;
        this.entries = new RecordList[target.length];
        // Each list is rebuilt with its own entries array, so later changes to the caller's arrays
        // do not alter this message.
        for (int j = 0; j < target.length; j++) {
            RecordList catObj = new RecordList(target[j].name, false);
            catObj.version = target[j].version;
            catObj.entries = new String[target[j].entries.length];
            System.arraycopy(target[j].entries, 0, catObj.entries, 0, target[j].entries.length);
            catObj.entryCount = target[j].entryCount;
            this.entries[j] = catObj;
        }
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(this.format);
        out.writeUTF(this.name);
        out.writeUTF(this.title);
        out.writeUTF(this.url);
        out.writeUTF(this.token);
        out.writeInt(Limits.maxSecond);
        out.writeShort(entries.length);
        for (int j = 0; j < entries.length; j++) {
            out.writeUTF(entries[j].name);
            // A null version is written as an empty string, which keeps the field count fixed for
            // the reader.
            out.writeUTF(entries[j].version != null ? entries[j].version : "");
            // format is fixed at 2 by the constructor, so each list entry ends with a zero short.
            if (this.format == 2) {
                out.writeShort(0);
            }
        }
    }

    public final byte getType() {
        return 11;
    }

    public final byte getProtocolVersion() {
        return 3;
    }
}
