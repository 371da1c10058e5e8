/*
 * Serializable settings entry holding names, a label, hidden and locked flags, a sort order and a
 * data id, with null-safe value equality. Strings go through writeUTF with null written as an
 * empty string and read back as null, so after a round trip an empty string and null are the same.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecentSearch implements Serializable {

    public String name;
    public String alias;
    public boolean hidden;
    public boolean locked;
    public String label;
    public int sortOrder;
    /**
     * -2 is the value kept whenever the constructor does not store a data id.
     */
    public int dataId = -2;

    public RecentSearch() {
    }

    public RecentSearch(String name, String alias, int sortOrder, String label, boolean hidden,
                          int dataId, boolean locked) {
        this.name = name;
        this.label = label;
        this.sortOrder = sortOrder;
        this.hidden = hidden;
        this.locked = locked;
        // A hidden or locked record never keeps the alias or data id passed in, so alias stays
        // null and dataId stays -2.
        if (!this.hidden && !this.locked) {
            this.alias = alias;
            this.dataId = dataId;
        }
    }

    /**
     * The field order must mirror writeTo exactly: name, alias, hidden, locked, label, sortOrder,
     * dataId.
     */
    public final void readFrom(DataInputStream dis) throws IOException {
        this.name = emptyToNull(dis.readUTF());
        this.alias = emptyToNull(dis.readUTF());
        this.hidden = dis.readBoolean();
        this.locked = dis.readBoolean();
        this.label = emptyToNull(dis.readUTF());
        this.sortOrder = dis.readInt();
        this.dataId = dis.readInt();
    }

    public final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeUTF(nullToEmpty(this.name));
        dos.writeUTF(nullToEmpty(this.alias));
        dos.writeBoolean(this.hidden);
        dos.writeBoolean(this.locked);
        dos.writeUTF(nullToEmpty(this.label));
        dos.writeInt(this.sortOrder);
        dos.writeInt(this.dataId);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String emptyToNull(String s) {
        return "".equals(s) ? null : s;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof RecentSearch) {
            RecentSearch other = (RecentSearch) obj;
            // Strings compare by identity first, so two nulls match, and by equals otherwise; all
            // seven fields must match.
            return (this.name == other.name || this.name != null && this.name.equals(other.name))
                    && (this.alias == other.alias || this.alias != null && this.alias.equals(other.alias))
                    && this.hidden == other.hidden
                    && this.locked == other.locked
                    && (this.label == other.label || this.label != null && this.label.equals(other.label))
                    && this.sortOrder == other.sortOrder
                    && this.dataId == other.dataId;
        }
        return false;
    }

    public final int hashCode() {
        byte v = 31;
        // Uses the same seven fields as equals with multiplier 31 and 0 for a null string, so
        // records that are equal hash the same.
        int h = 31 + (this.name == null ? 0 : this.name.hashCode());
        h = v * h + (this.alias == null ? 0 : this.alias.hashCode());
        h = v * h + (this.hidden ? 1 : 0);
        h = v * h + (this.locked ? 1 : 0);
        h = v * h + (this.label == null ? 0 : this.label.hashCode());
        h = v * h + this.sortOrder;
        h = v * h + this.dataId;
        return h;
    }
}
