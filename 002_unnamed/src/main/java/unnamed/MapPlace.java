/*
 * Represents a saved place whose type byte decides its label text, its icon and how it is read
 * back from a data stream. readFrom reads a version int and a type byte first, then a fixed
 * sequence of common fields. Type 13 produces an AccountRecord and reads an extra block of account
 * fields after the common ones. Types 11 and 12 carry a coordinate pair in itemRank and itemValue,
 * which getLabel formats as text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MapPlace extends AbstractPlace {
    /**
     * Uses type -1 and item state 3; copy() relies on this constructor and then lets copyTo fill
     * in the fields.
     */
    public MapPlace() {
        super((byte) -1);
        super.itemState = 3;
    }

    public MapPlace(byte type) {
        super(type);
    }

    public final AbstractPlace copy() {
        return super.copyTo(new MapPlace());
    }

    /**
     * Types 1, 3, 4, 8 and 10 show the stored URI text. Types 11 and 12 show the two coordinates,
     * separated by a comma on one line or by a newline. Type 16 and every other type show fixed
     * strings from the string table.
     */
    public final String getLabel(boolean singleLine) {
        String result = null;
        switch(super.itemType) {
            case 1:
            case 3:
            case 4:
            case 8:
            case 10:
                result = super.itemUri;
                break;
            case 11:
            case 12:
                // The buffer is cleared before it is reused, so text left over from an earlier
                // call never prefixes this label.
                sharedBuffer.setLength(0);
                sharedBuffer.append(UiUtils.formatCoordinate(super.itemRank, (byte) 0));
                if (singleLine) {
                    sharedBuffer.append(',');
                } else {
                    sharedBuffer.append('\n');
                }
                sharedBuffer.append(UiUtils.formatCoordinate(super.itemValue, (byte) 1));
                result = sharedBuffer.toString();
                break;
            case 16:
                result = StringTable.getString(315);
                break;
            default:
                result = StringTable.getString(257);
                break;
        }
        return result;
    }

    /**
     * Compares the type, six string fields and the coordinate pair; itemUri and the remaining
     * fields are not compared. Passing something other than a MapPlace throws a
     * ClassCastException, and a null string field on this object throws a NullPointerException;
     * both are caught and return false.
     */
    public final boolean isSameAs(AbstractPlace other) {
        try {
            MapPlace place = (MapPlace) other;
            if (itemType != place.itemType || !itemCode.equals(place.itemCode) || !itemInfo.equals(place.itemInfo) || !itemLabel.equals(place.itemLabel) || !itemName.equals(place.itemName) || !itemDetail.equals(place.itemDetail) || !itemExtra.equals(place.itemExtra)) {
                return false;
            }
            if (itemRank != place.itemRank)
            {
                return false;
            }
            if (itemValue != place.itemValue)
            {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Type 12 chooses its icon from the online flag, and type 16 always uses the same icon as
     * offline type 12. Types not listed, including -1, return null.
     */
    public final Image getImage(boolean online) {
        Image img = null;
        switch(super.itemType) {
            case 1:
                img = ImageCache.loadImageCached("/i/general/house.png", true);
                break;
            case 3:
                img = ImageCache.loadImageCached("/i/general/city.png", true);
                break;
            case 4:
                img = ImageCache.loadImageCached("/i/general/intersection.png", true);
                break;
            case 8:
                img = ImageCache.loadImageCached("/i/general/street.png", true);
                break;
            case 10:
                img = ImageCache.loadImageCached("/i/general/post_code.png", true);
                break;
            case 11:
                img = ImageCache.loadImageCached("/i/general/pin.png", true);
                break;
            case 12:
                if(online) {
                    img = ImageCache.loadImageCached("/i/general/gps_fix.png", true);
                } else {
                    img = ImageCache.loadImageCached("/i/general/gps_off.png", true);
                }
                break;
            case 16:
                img = ImageCache.loadImageCached("/i/general/gps_off.png", true);
                break;
        }
        return img;
    }

    /**
     * The fields must be read in exactly the order the writer produced them. An unknown type byte
     * throws an IOException before any field is read. A version 1 stream has no itemEnabled byte,
     * so that field keeps its default value.
     */
    public static AbstractPlace readFrom(DataInputStream in) throws IOException {
        int version = in.readInt();
        byte type = in.readByte();
        AbstractPlace ls;
        switch(type) {
            case -1:
            case 1:
            case 3:
            case 4:
            case 8:
            case 10:
            case 11:
            case 12:
            case 16:
                ls = new MapPlace(type);
                break;
            case 13:
                ls = new AccountRecord();
                break;
            default:
                throw new IOException();
        }
        ls.itemName = in.readUTF();
        ls.itemLabel = in.readUTF();
        ls.itemCode = in.readUTF();
        ls.itemInfo = in.readUTF();
        ls.itemDetail = in.readUTF();
        ls.itemExtra = in.readUTF();
        ls.itemUri = in.readUTF();
        ls.itemRank = in.readInt();
        ls.itemValue = in.readInt();
        ls.itemText = in.readUTF();
        ls.itemStart = in.readInt();
        ls.itemEnd = in.readInt();
        ls.itemTime = in.readInt();
        ls.itemCount = in.readInt();
        ls.itemPriority = in.readByte();
        if (version > 1) {
            ls.itemEnabled = in.readBoolean();
        }
        // The account block follows the common fields, including the optional itemEnabled byte, so
        // it is parsed only after them.
        if (type == 13) {
            AccountRecord acc = (AccountRecord) ls;
            acc.lastModified = in.readLong();
            acc.title = in.readUTF();
            acc.subtitle = in.readUTF();
            acc.displayName = in.readUTF();
            acc.location = in.readUTF();
            acc.phone = in.readUTF();
            acc.email = in.readUTF();
            acc.extraId = in.readInt();
            acc.kind = in.readByte();
            acc.count = in.readInt();
        }
        return ls;
    }
}
