/*
 * Request of type 8, protocol version 15, whose fields writeTo sends as one fixed sequence of
 * strings, counts and length-prefixed arrays.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Profile request; writeTo's order is the wire format.
 */
public final class ProfileRecord extends Request {
    public String userId;
    public String userName;
    public String email;
    public String phone;
    public String address;
    public String city;
    public String country;
    public long timestamp;
    public int slotCount;
    public byte[] slotTypes;
    public String[] slotNames;
    public byte profileVersion;
    public String nickname;
    public String note;
    public byte profileFlags;
    public int[] scores;
    public byte listCount;
    public byte[] listTypes;
    public String[] listNames;
    public byte extraCount;
    public short[] extraIds;
    public String[] extraNames;

    /**
     * Every string except city must be non-null, because DataOutputStream.writeUTF throws
     * NullPointerException on null. city alone is written as "" when null.
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        stream.writeLong(this.timestamp);
        stream.writeUTF(this.userId);
        stream.writeUTF(this.userName);
        stream.writeUTF(this.email);
        stream.writeUTF(this.phone);
        stream.writeUTF(this.address);
        stream.writeUTF(null == this.city ? "" : this.city);
        stream.writeUTF(this.country);
        stream.writeUTF(this.note);
        // Limits.maxSecond, not a field of this record, goes into the stream here, between note
        // and the slot count.
        stream.writeInt(Limits.maxSecond);
        // Counts go out as single bytes, so only the low 8 bits of slotCount reach the stream.
        // slotTypes and slotNames hold 9 entries, so a slotCount above 9 throws
        // ArrayIndexOutOfBoundsException.
        stream.writeByte(this.slotCount);

        int i;
        for (i = 0; i < this.slotCount; ++i) {
            stream.writeByte(this.slotTypes[i]);
            stream.writeUTF(this.slotNames[i]);
        }

        stream.writeByte(this.profileVersion);
        stream.writeUTF(this.nickname);
        stream.writeByte(this.profileFlags);
        // A null scores array is written as length 0, the same as an empty one.
        if (this.scores != null) {
            int length = this.scores.length;
            stream.writeInt(length);

            for (int j = 0; j < length; ++j) {
                stream.writeInt(this.scores[j]);
            }
        } else {
            stream.writeInt(0);
        }

        stream.writeByte(this.listCount);

        for (i = 0; i < this.listCount; ++i) {
            stream.writeByte(this.listTypes[i]);
            stream.writeUTF(this.listNames[i]);
        }

        // extraCount is widened to a short here. The constructor does not allocate extraIds or
        // extraNames, so they must be set before extraCount is non-zero.
        stream.writeShort(this.extraCount);

        for (i = 0; i < this.extraCount; ++i) {
            stream.writeShort(this.extraIds[i]);
            stream.writeUTF(this.extraNames[i]);
        }

    }

    public final byte getType() {
        return 8;
    }

    public final byte getProtocolVersion() {
        return 15;
    }

    public ProfileRecord() {
        this.slotTypes = new byte[9];
        this.slotNames = new String[9];
        this.slotCount = 0;
        this.profileVersion = 1;
        this.nickname = "";
        this.note = "";
        this.listCount = 0;
        this.listTypes = new byte[10];
        this.listNames = new String[10];
    }
}
