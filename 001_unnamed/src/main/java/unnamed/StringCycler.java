/*
 * Serializable enumeration that hands out count strings from its array, starting at a
 * time-dependent position and stepping forward with wraparound. writeTo and readFrom use the same
 * layout: type, count, array length, then each string as UTF; index and position are not written.
 * isModeZero and isModeOne test the type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public final class StringCycler implements Serializable, Enumeration {
    public int type;
    private int count;
    private String[] strings;
    public transient int index;
    private transient int position;

    public StringCycler(int type, int count, String[] strings) {
        this.type = type;
        this.count = count;
        this.strings = strings;
    }

    public StringCycler() {
    }

    public final boolean isModeZero() {
        if (this.type == 0) {
            return true;
        }
        return false;
    }

    public final boolean isModeOne() {
        if (this.type == 1) {
            return true;
        }
        return false;
    }

    public final boolean hasMoreElements() {
        if (this.index < this.count) {
            return true;
        }
        return false;
    }

    public final Object nextElement() {
        // index is never reset here, so after count calls hasMoreElements stays false unless index
        // is set from outside.
        this.index++;
        if (this.index == 1) {
            // first element is picked from the current time, then the strings are walked in order
            this.position = (int) ((System.currentTimeMillis() + 7907) % this.strings.length);
        } else {
            this.position++;
            this.position %= this.strings.length;
        }
        return this.strings[this.position];
    }

    public final void readFrom(DataInputStream inputStream) throws IOException {
        this.type = inputStream.readInt();
        this.count = inputStream.readInt();
        this.strings = new String[inputStream.readInt()];
        for (int i = 0; i < this.strings.length; i++) {
            this.strings[i] = inputStream.readUTF();
        }
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        output.writeInt(this.type);
        output.writeInt(this.count);
        output.writeInt(this.strings.length);
        for (int i = 0; i < this.strings.length; i++) {
            output.writeUTF(this.strings[i]);
        }
    }

}
