/*
 * Base for list entries that carry a fixed set of string and int fields plus a type byte;
 * subclasses supply the image, label, copy and equality. resetFields gives the defaults the
 * constructor uses, and copyTo backs copy(). writeAllFields and readFields stream the same fields
 * in the same order, with itemText and itemEnabled present only in the extended form.
 * getDisplayText and toString both fall back to the subclass label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public abstract class AbstractPlace {
    public int itemValue;
    public int itemRank;
    public int itemStart;
    public int itemEnd;
    public int itemTime;
    public int itemCount;
    public String itemName;
    public String itemLabel;
    public String itemCode;
    public String itemInfo;
    public String itemDetail;
    public String itemExtra;
    public String itemUri;
    public String itemText;
    public byte itemType;
    public byte itemState;
    public byte itemPriority;
    public boolean itemEnabled;
    /**
     * Static, so one buffer is shared by every instance and every thread that touches it.
     */
    public static StringBuffer sharedBuffer = new StringBuffer(50);

    /**
     * Type 13 skips resetFields, leaving strings null, ints and itemPriority 0, and itemEnabled
     * false. Types 11, 12 and 16 are reset first and then disabled, so their itemEnabled ends
     * false although resetFields sets it true.
     */
    public AbstractPlace(byte type) {
        this.itemType = type;
        this.itemState = 0;
        if (type != 13) {
            this.resetFields();
        }

        if (type == 11 || type == 12 || type == 16) {
            this.itemEnabled = false;
        }

    }

    /**
     * Copies every field except itemState onto target, strings by reference. It returns target so
     * the call can be chained.
     */
    public final AbstractPlace copyTo(AbstractPlace target) {
        target.itemType = this.itemType;
        target.itemName = this.itemName;
        target.itemLabel = this.itemLabel;
        target.itemCode = this.itemCode;
        target.itemInfo = this.itemInfo;
        target.itemDetail = this.itemDetail;
        target.itemExtra = this.itemExtra;
        target.itemUri = this.itemUri;
        target.itemValue = this.itemValue;
        target.itemRank = this.itemRank;
        target.itemStart = this.itemStart;
        target.itemEnd = this.itemEnd;
        target.itemTime = this.itemTime;
        target.itemCount = this.itemCount;
        target.itemPriority = this.itemPriority;
        target.itemEnabled = this.itemEnabled;
        target.itemText = this.itemText;
        return target;
    }

    public abstract AbstractPlace copy();

    public abstract boolean isSameAs(AbstractPlace other);

    /**
     * Leaves itemType and itemState as they are. Every int becomes Integer.MIN_VALUE, every string
     * becomes empty, itemPriority becomes 2 and itemEnabled becomes true.
     */
    public void resetFields() {
        this.itemName = "";
        this.itemLabel = "";
        this.itemCode = "";
        this.itemInfo = "";
        this.itemDetail = "";
        this.itemExtra = "";
        this.itemUri = "";
        this.itemValue = Integer.MIN_VALUE;
        this.itemRank = Integer.MIN_VALUE;
        this.itemStart = Integer.MIN_VALUE;
        this.itemEnd = Integer.MIN_VALUE;
        this.itemTime = Integer.MIN_VALUE;
        this.itemCount = Integer.MIN_VALUE;
        this.itemText = "";
        this.itemPriority = 2;
        this.itemEnabled = true;
    }

    public abstract Image getImage(boolean selected);

    public abstract String getLabel(boolean full);

    public String getTitle() {
        return "";
    }

    public String getHint() {
        return "";
    }

    /**
     * A non-empty itemText wins; for example, itemText "" falls through to getLabel(full).
     */
    public String getDisplayText(boolean full) {
        return this.itemText.length() > 0 ? this.itemText : this.getLabel(full);
    }

    public String toString() {
        return this.getLabel(true);
    }

    /**
     * Reads in the exact order writeAllFields writes but starts at itemName, so the caller must
     * already have consumed the leading type byte. extended must match the flag used when writing,
     * or every later field is read from the wrong offset. itemRank comes before itemValue in the
     * stream.
     */
    public void readFields(DataInputStream stream, boolean extended, int version) throws IOException {
        this.itemName = stream.readUTF();
        this.itemLabel = stream.readUTF();
        this.itemCode = stream.readUTF();
        this.itemInfo = stream.readUTF();
        this.itemDetail = stream.readUTF();
        this.itemExtra = stream.readUTF();
        this.itemUri = stream.readUTF();
        this.itemRank = stream.readInt();
        this.itemValue = stream.readInt();
        if (extended) {
            this.itemText = stream.readUTF();
        }

        this.itemStart = stream.readInt();
        this.itemEnd = stream.readInt();
        this.itemTime = stream.readInt();
        this.itemCount = stream.readInt();
        this.itemPriority = stream.readByte();
        if (extended) {
            this.itemEnabled = stream.readBoolean();
        }

    }

    public final void writeFields(DataOutputStream stream, boolean extended) throws IOException {
        this.writeAllFields(stream, extended, false);
    }

    /**
     * Writes the type byte first, then the fields that readFields reads back. Any change to this
     * order or to the extended-only fields must be made in readFields too.
     */
    public void writeAllFields(DataOutputStream stream, boolean extended, boolean flag) throws IOException {
        stream.writeByte(this.itemType);
        stream.writeUTF(this.itemName);
        stream.writeUTF(this.itemLabel);
        stream.writeUTF(this.itemCode);
        stream.writeUTF(this.itemInfo);
        stream.writeUTF(this.itemDetail);
        stream.writeUTF(this.itemExtra);
        stream.writeUTF(this.itemUri);
        stream.writeInt(this.itemRank);
        stream.writeInt(this.itemValue);
        if (extended) {
            stream.writeUTF(this.itemText);
        }

        stream.writeInt(this.itemStart);
        stream.writeInt(this.itemEnd);
        stream.writeInt(this.itemTime);
        stream.writeInt(this.itemCount);
        stream.writeByte(this.itemPriority);
        if (extended) {
            stream.writeBoolean(this.itemEnabled);
        }

    }
}
