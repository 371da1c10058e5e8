/*
 * Holds a favourite place: a title, an address, two ints (count and status) that also act as its Y
 * and X coordinates, and optional attribute triples. The constructor and readFrom both scan those
 * triples, taking element 2 as a key and element 1 as a value, to pick out a phone number and an
 * image URL and to hide the entry. writeTo writes the fixed fields, then, only if attributes
 * exist, a version 1 block of triples. readFrom reads that block back only when bytes remain and
 * the version is 1. score orders entries by title, ignoring case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class FavoriteEntry extends MapPlace
        implements Serializable, Ranker, Locatable {

    protected int favoriteId;
    public String title;
    private String address;
    private int count;
    private int status;
    private boolean hasDetail;

    private String phoneNumber = null;
    private String imageUrl = null;
    private int dataVersion;
    private boolean enabled = true;
    protected int typeId;
    protected byte kind;
    public String[][] extraFields = null;
    private Image icon = null;
    private int flags = 0;

    public FavoriteEntry(int typeId) {
        super("favorite");
        this.typeId = typeId;
    }

    public FavoriteEntry(byte kind, int id, String title,
                         String address, int count, int status, String[][] extraFields) {
        super("favorite");
        this.kind = kind;
        this.favoriteId = id;
        this.title = title;
        this.address = address;
        this.status = status;
        this.count = count;
        // Derived from the status and count pair through GeoPoint.isInRange; readFrom recomputes
        // it the same way.
        this.hasDetail = GeoPoint.isInRange(this.status, this.count);
        this.extraFields = extraFields;
        if (this.extraFields == null) {
            return;
        }
        for (int i = 0; i < this.extraFields.length; i++) {
            // Both phone keys fill the same field, so when several match, the last triple in the
            // array wins.
            if (this.extraFields[i][2].equals("phone_number") || this.extraFields[i][2].equals("mobile_phone")) {
                phoneNumber = this.extraFields[i][1];
            } else if (this.extraFields[i][2].equals("image_url")) {
                imageUrl = this.extraFields[i][1];
            } else if (this.extraFields[i][2].equals("special_flag")) {
                // A "special_flag" key hides the entry whatever its value, because isVisible then
                // returns false.
                enabled = false;
            }
        }
    }

    public final void readFrom(DataInputStream stream)
            throws IOException {
        kind = stream.readByte();
        favoriteId = stream.readInt();
        title = stream.readUTF();
        address = stream.readUTF();
        count = stream.readInt();
        status = stream.readInt();
        hasDetail = GeoPoint.isInRange(status, count);
        // With no bytes left, the record is taken to have no attribute block, which is the form
        // writeTo produces when extraFields is null.
        if (stream.available() == 0) {
            return;
        }
        dataVersion = stream.readInt();
        // Only version 1 is understood; any other number is consumed and the attributes are left
        // as they were.
        if (dataVersion == 1) {
            // The triple count comes first, then each triple in the order element 0, 1, 2,
            // matching writeTo.
            extraFields = new String[stream.readInt()][3];
            for (int i = 0; i < extraFields.length; i++) {
                extraFields[i][0] = stream.readUTF();
                extraFields[i][1] = stream.readUTF();
                extraFields[i][2] = stream.readUTF();
                if (extraFields[i][2].equals("phone_number") || extraFields[i][2].equals("mobile_phone")) {
                    phoneNumber = extraFields[i][1];
                } else if (extraFields[i][2].equals("special_flag")) {
                    enabled = false;
                } else if (extraFields[i][2].equals("image_url")) {
                    imageUrl = extraFields[i][1];
                }
            }
        }
    }

    public final void writeTo(DataOutputStream stream)
            throws IOException {
        stream.writeByte(kind);
        stream.writeInt(favoriteId);
        stream.writeUTF(title);
        stream.writeUTF(address);
        stream.writeInt(count);
        stream.writeInt(status);
        // Without attributes the record ends here, with no version number, and readFrom detects
        // this by available() returning zero.
        if (extraFields == null) {
            return;
        }
        // Version marker checked by readFrom before it reads the triples.
        stream.writeInt(1);
        stream.writeInt(extraFields.length);
        for (int i = 0; i < extraFields.length; i++) {
            stream.writeUTF(extraFields[i][0]);
            stream.writeUTF(extraFields[i][1]);
            stream.writeUTF(extraFields[i][2]);
        }
    }

    public final int getId() {
        return favoriteId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return null;
    }

    public final String getAddress() {
        return address;
    }

    public final int getCount() {
        return count;
    }

    public final int getStatus() {
        return status;
    }

    public final String getName() {
        return title;
    }

    public final byte getKind() {
        return kind;
    }

    public final String getPhone() {
        return phoneNumber;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String[][] getAttributes() {
        return extraFields;
    }

    public final void setImage(Image icon) {
        this.icon = icon;
    }

    public final Image getImage() {
        return icon;
    }

    public final boolean isVisible() {
        return enabled;
    }

    public final PlaceRecord toRecord() {
        // Builds a new PlaceRecord with title as name, address as label, status as primaryId and
        // count as secondaryId.
        PlaceRecord target = new PlaceRecord();
        target.name = title;
        target.label = address;
        target.secondaryId = count;
        target.primaryId = status;
        return target;
    }

    public final int score(Object o) {
        // The argument must be a FavoriteEntry; any other type throws ClassCastException on the
        // cast.
        FavoriteEntry fe = (FavoriteEntry) o;
        return CharBuffer.compareIgnoreCase(title, fe.title);
    }

    public final int getType() {
        return typeId;
    }

    public final int addFlags(int i) {
        // Bits are only ORed in and never cleared, so addFlags(2) then addFlags(4) returns 6.
        flags |= i;
        return flags;
    }

    public final int getFlags() {
        return flags;
    }

    public final String getDescription() {
        return null;
    }

    public final boolean isDetailed() {
        return hasDetail;
    }

    public final Container getContainer() {
        return FavoriteList.getInstance();
    }

    public final int getX() {
        // X is status and Y is count, the same pair passed to GeoPoint.isInRange for hasDetail.
        return status;
    }

    public final int getY() {
        return count;
    }

    public final String getLabel() {
        return label;
    }
}
