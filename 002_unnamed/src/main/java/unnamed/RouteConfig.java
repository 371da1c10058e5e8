/*
 * Request of type 0x4, protocol version 8, that serializes route settings. writeTo writes the mode
 * byte first and stops there unless mode is -1. Otherwise it writes the start and end places,
 * timing values, the segments, fixed zero fields, limits, and packed flag bytes.
 * writeOfflineResponse ignores the fields: it writes a fixed reply naming two routes and three
 * numbered traffic events, and returns false.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RouteConfig extends Request {

    public AbstractPlace startPoint;
    public AbstractPlace endPoint;
    public int direction;
    public int lane;
    public byte zone;
    public byte routeType;
    /**
     * -1 is the only mode value for which writeTo writes the full body.
     */
    public byte mode = -1;
    /**
     * Written as-is when no start time was set.
     */
    public int validFrom = Integer.MIN_VALUE;
    public byte priority = 0;
    public int duration;
    public int distance;
    public int delay;
    public Vector segments = null;
    public boolean enabled;
    public boolean reverse;
    public boolean urgent;
    public boolean locked = false;
    public boolean hidden = false;
    public short sortKey;
    public short rank;
    /**
     * This field and the two below are written by every writeTo with these defaults; the class
     * offers no way to change them.
     */
    private byte maxAttempts = 2;
    private byte timeoutSeconds = 100;
    private byte level = 3;

    public final byte getType() {
        return 0x4;
    }

    public final byte getProtocolVersion() {
        return 0x8;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        byte flagBits;
        short segmentCount;
        int i;
        out.writeByte(this.mode);
        if (this.mode != -1) {
            return;
        }
        startPoint.writeAllFields(out, false, true);
        endPoint.writeAllFields(out, false, true);
        out.writeInt(this.validFrom);
        out.writeByte(this.priority);
        out.writeInt(this.duration);
        out.writeInt(this.distance);
        out.writeInt(this.delay);
        // A null segments vector is written as count 0. Elements must be SavedFlags.
        segmentCount = this.segments != null ? (short) this.segments.size() : (short) 0;
        out.writeShort(segmentCount);
        for (i = 0; i < segmentCount; i++) {
            ((SavedFlags) this.segments.elementAt(i)).writeTo(out);
        }
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(this.maxAttempts);
        out.writeByte(this.timeoutSeconds);
        out.writeByte(this.level);
        out.writeByte(this.zone);
        // Bit 0 carries urgent and bit 1 the global showLabels setting; urgent with labels shown
        // gives 3.
        flagBits = 0;
        if (this.urgent) {
            flagBits = 1;
        }
        if (AppSettings.showLabels) {
            flagBits = (byte) (flagBits | 2);
        }
        out.writeByte(flagBits);
        // 0 when disabled, 2 for forward, 3 for reverse.
        if (this.enabled) {
            out.writeByte(!this.reverse ? (byte) 2 : (byte) 3);
        } else {
            out.writeByte(0);
        }
        out.writeByte(this.routeType);
        // writeByte keeps only the low 8 bits of lane and direction.
        out.writeByte(this.lane);
        out.writeByte(this.direction);
        out.writeByte(!this.locked ? (byte) 0 : (byte) 1);
    }

    /**
     * Writes the same bytes on every call regardless of this object's state.
     */
    public final boolean writeOfflineResponse(DataOutputStream out) throws IOException {
        out.writeByte(0x21);
        out.writeInt(-1);
        out.writeShort(0);
        out.writeInt(-1);
        out.writeInt(300);
        out.writeByte(2);
        out.writeByte(0);
        out.writeByte(0);
        out.writeInt(0);
        out.writeUTF("Route A");
        out.writeByte(1);
        out.writeShort(0);
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(0);
        out.writeUTF("Route B");
        out.writeByte(0);
        // Each of the three events is written with kind byte 3 and a label numbered 0 to 2.
        short count = 3;
        out.writeShort(count);
        int i = 0;
        while (i < 3) {
            out.writeByte(3);
            out.writeUTF(new StringBuffer().append("Traffic event # ").append(i).toString());
            i++;
        }
        return false;
    }
}
