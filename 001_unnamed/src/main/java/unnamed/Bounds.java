/*
 * Axis-aligned rectangle stored as two x and two y edges, with a center, an overlap test, value
 * equality and a fixed 16-byte stream form. The constructor takes x2, x1, y2, y1, while the stream
 * order is x1, y1, x2, y2.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Bounds implements Serializable {

    public int x2;
    public int x1;
    public int y2;
    public int y1;

    public Bounds() {
    }

    public Bounds(int x2, int x1, int y2, int y1) {
        this.x2 = x2;
        this.x1 = x1;
        this.y2 = y2;
        this.y1 = y1;
    }

    public final int centerX() {
        // Halving each edge before adding keeps the sum from overflowing, but each half truncates
        // on its own, so edges 3 and 5 give 1 + 2 = 3.
        return x2 / 2 + x1 / 2;
    }

    public final int centerY() {
        return y2 / 2 + y1 / 2;
    }

    public final boolean contains(Bounds bounds) {
        // True when the two rectangles overlap or only share an edge, given x1 <= x2 and y1 <= y2
        // in both; the argument does not have to lie fully inside.
        return x1 <= bounds.x2 && x2 >= bounds.x1 && y1 <= bounds.y2 && y2 >= bounds.y1;
    }

    public final boolean equals(Object obj) {
        return obj instanceof Bounds
                ? x1 == ((Bounds) obj).x1
                && x2 == ((Bounds) obj).x2
                && y1 == ((Bounds) obj).y1
                && y2 == ((Bounds) obj).y2
                : false;
    }

    /**
     * Mixes the same four fields that equals compares, so equal bounds hash alike.
     */
    public final int hashCode() {
        byte one = 31;
        int result = one + this.x1;
        result = one * result + this.x2;
        result = one * result + this.y1;
        result = one * result + this.y2;
        return result;
    }

    /**
     * Must read in the same order writeTo writes, because the stream carries no field markers.
     */
    public final void readFrom(DataInputStream dis) throws IOException {
        this.x1 = dis.readInt();
        this.y1 = dis.readInt();
        this.x2 = dis.readInt();
        this.y2 = dis.readInt();
    }

    public final void parseFrom(BitBuffer buffer) {
        this.x1 = (int) buffer.readUInt32();
        this.y1 = (int) buffer.readUInt32();
        this.x2 = (int) buffer.readUInt32();
        this.y2 = (int) buffer.readUInt32();
    }

    public final void writeTo(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeInt(x1);
        dataoutputstream.writeInt(y1);
        dataoutputstream.writeInt(x2);
        dataoutputstream.writeInt(y2);
    }
}
