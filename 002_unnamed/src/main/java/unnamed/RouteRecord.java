/*
 * Request payload for a route between two places, written by writeTo in a fixed field order. set
 * chooses between a stop list (type 0) and a named-point list (type 1) and resets routeId to -1.
 * getType reports 21 and getProtocolVersion 0.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Route request record
public final class RouteRecord extends Request {

    private AbstractPlace startPoint;
    private AbstractPlace endPoint;
    private byte type; // 0=stops, 1=named points
    private int routeId;
    private Vector stops;
    private Vector points;

    public RouteRecord() {
        routeId = -1;
    }

    public final void set(int type, AbstractPlace from, AbstractPlace to, Vector data) {
        startPoint = from;
        endPoint = to;
        routeId = -1;
        this.type = (byte) type;
        if (type == 1)
            points = data;
        else
            stops = data;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(type);
        startPoint.writeAllFields(out, false, true);
        endPoint.writeAllFields(out, false, true);
        out.writeByte(AppSettings.routeMode);
        // Type 0 also writes mapMode before the stop count, and the count is the list size cast to
        // a short.
        if (type == 0) {
            out.writeByte(AppSettings.mapMode);
            short count = 0;
            if (stops != null)
                count = (short) stops.size();
            out.writeShort(count);
            for (int i = 0; i < count; i++)
                ((SavedFlags) stops.elementAt(i)).writeTo(out);
        }
        if (type == 1) {
            short count = 0;
            if (points != null)
                count = (short) points.size();
            out.writeShort(count);
            // Each point is a short code followed by a modified-UTF-8 label, as
            // DataOutputStream.writeUTF defines it.
            for (int i = 0; i < count; i++) {
                MenuItemData pt = (MenuItemData) points.elementAt(i);
                out.writeShort(pt.code);
                out.writeUTF(pt.label);
            }
        }
        // routeId closes every record; set always leaves it at -1.
        out.writeInt(routeId);
    }

    public final byte getType() { return 21; }
    public final byte getProtocolVersion() { return 0; }
}
