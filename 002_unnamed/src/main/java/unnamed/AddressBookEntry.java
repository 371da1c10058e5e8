package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One address book entry: the saved place, its name, note and phone texts, and the server id it is
 * synchronised under (0: not yet on the server).
 * Layout: long id, UTF title, UTF author, UTF notes, byte place type, place fields.
 */
public final class AddressBookEntry {
    public long id;
    public AbstractPlace state;
    /** name */
    public String title;
    /** note */
    public String author;
    /** phone */
    public String notes;

    public AddressBookEntry() {
        clear();
    }

    public final void clear() {
        id = 0L;
        state = new MapPlace();
        title = "";
        author = "";
        notes = "";
    }

    public final void read(DataInputStream in, boolean stored) throws IOException {
        id = in.readLong();
        title = in.readUTF();
        author = in.readUTF();
        notes = in.readUTF();
        byte type = in.readByte();
        if (type == 13) {
            state = new AccountRecord();
        } else if (type == 15) {
            state = new Place();
        } else {
            state = new MapPlace(type);
        }
        state.readFields(in, stored, 1);
    }

    public final void write(DataOutputStream out, boolean stored) throws IOException {
        out.writeLong(id);
        out.writeUTF(title != null ? title : "");
        out.writeUTF(author != null ? author : "");
        out.writeUTF(notes != null ? notes : "");
        state.writeFields(out, stored);
    }

    /** the name, or the place's own label when the name is empty */
    public final String toString() {
        if (title != null && title.length() > 0) {
            return title;
        }
        return state != null ? state.getLabel(true) : "";
    }
}
