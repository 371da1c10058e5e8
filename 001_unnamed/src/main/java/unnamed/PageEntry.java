/*
 * Fixed-size record of three ints (page, position and length) that serializes to 12 bytes in that
 * order and describes itself as text. The no-argument constructor leaves all three at zero until
 * readFrom fills them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PageEntry implements Serializable {

    public int page;
    public int pos;
    public int length;

    public PageEntry(int page, int pos, int length) {
        this.page = page;
        this.pos = pos;
        this.length = length;
    }

    public PageEntry() {}

    /**
     * Must read in the same order writeTo writes, since nothing in the stream marks the fields.
     */
    public final void readFrom(DataInputStream dis) throws IOException {
        this.page = dis.readInt();
        this.pos = dis.readInt();
        this.length = dis.readInt();
    }

    public final void writeTo(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeInt(this.page);
        dataoutputstream.writeInt(this.pos);
        dataoutputstream.writeInt(this.length);
    }

    public final String toString() {
        return "page " + this.page + " pos " + this.pos + " lenght " + this.length;
    }

}
