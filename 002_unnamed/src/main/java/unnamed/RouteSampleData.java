/*
 * Request of type 14, protocol version 9. writeTo sends routeDuration and routeLength as shorts,
 * then routeType and routeFlags as bytes, in that order.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class RouteSampleData extends Request {
    public boolean hasEvents = false;
    public short routeDuration;
    public short routeLength;
    public byte routeType;
    public byte routeFlags;
    public byte routeState;

    public final void writeTo(DataOutputStream stream) throws IOException {
        stream.writeShort(this.routeDuration);
        stream.writeShort(this.routeLength);
        stream.writeByte(this.routeType);
        stream.writeByte(this.routeFlags);
    }

    public final byte getType() {
        return 14;
    }

    public final byte getProtocolVersion() {
        return 9;
    }

    /**
     * Writes a fixed sample reply with no server involved: fixed header numbers, then two route
     * records whose texts describe Route A and Route B. The second route is followed by a count of
     * 3 and three entries named Traffic event # 0 to # 2. The method always returns false.
     */
    public final boolean writeOfflineResponse(DataOutputStream stream) throws IOException {
        stream.writeByte(33);
        stream.writeInt(30);
        stream.writeShort(0);
        stream.writeInt(20);
        stream.writeInt(300);
        stream.writeByte(2);
        stream.writeByte(0);
        stream.writeByte(0);
        stream.writeInt(0);
        stream.writeUTF("Route A: 50 Km, 20 Min, no traffic events on route");
        stream.writeByte(1);
        stream.writeShort(0);
        stream.writeByte(1);
        stream.writeByte(1);
        stream.writeInt(1);
        stream.writeUTF("Route B: 40 Km, 30 Min, 3 traffic events on route");
        stream.writeByte(0);
        stream.writeShort(3);

        for (int i = 0; i < 3; ++i) {
            stream.writeByte(3);
            stream.writeUTF("Traffic event # " + i);
        }

        return false;
    }
}
