/*
 * A request record that carries a screen position, width, style bytes and an optional MapPlace
 * payload. init and setParams fill the fields, and write serializes them in a fixed order
 * followed by a tail chosen by mode.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request record holding position, style values and an optional payload,
 * serialized to a data stream.
 */
public final class MapRequest extends Request  {

    public int x;
    private byte typeCode;
    public byte recordType;
    public byte group;
    public int y;
    public int value;
    private short posX;
    private short posY;
    public short width;
    public byte state;
    public byte style;
    public byte weight;
    public byte align;
    public byte mode;
    public MapPlace payload;
    public byte subKind;
    public short param1;
    public short param2;

    public MapRequest() {
        typeCode = 6;
        mode = 0;
        payload = new MapPlace((byte) 12);
    }

    /**
     * The first two arguments are stored in posX and posY, which write serializes; the public x
     * field is reset to 0 and is not written.
     */
    public void init(int screenX, int screenY, byte align) {
        this.x = 0;
        state = 0;
        style = 0;
        value = 0;
        y = 0;
        this.posX = ((short) (screenX));
        this.posY = ((short) (screenY));
        width = 0;
        this.align = align;

        this.payload.itemRank = 0;
        this.payload.itemValue = 0;

        subKind = -1;
        param1 = -1;
        param2 = -1;

    }

    public final void setParams(int screenX, int screenY, byte align, int slotType, int subType, byte recordType) {
        this.init(screenX, screenY, align);
        // Mode 1 makes write include the payload's fields followed by subKind.
        mode = 1;
        this.payload.itemRank = slotType;
        this.payload.itemValue = subType;
        this.payload.itemName = "";
        this.subKind = recordType;
    }

    public final void writeTo(DataOutputStream os) throws IOException {
        os.writeByte(recordType);
        os.writeByte(group);
        os.writeInt(y);
        os.writeInt(value);
        os.writeShort(posX);
        os.writeShort(posY);

        // The fixed part is 23 bytes: two bytes, two ints, four shorts including this constant,
        // and five bytes.
        os.writeShort(150);

        os.writeShort(width);

        os.writeByte(state);
        os.writeByte(style);
        os.writeByte(weight);
        os.writeByte(align);
        os.writeByte(mode);
        // Mode 1 writes the payload and then falls into mode 3's subKind byte. Mode 2 adds
        // subKind, param1 as a short and param2 as a single byte, giving 27 bytes in total. Other
        // modes add nothing.
        switch (mode) {
            case 1:
                payload.writeFields(os, false);
                // falls through

            case 3:
                os.writeByte(subKind);

                break;

            case 2:
                os.writeByte(subKind);
                os.writeShort(param1);
                os.writeByte(param2);

                break;

            default:
                break;
        }

        os.flush();
    }

    public final byte getType() {
        return typeCode;
    }

    public final byte getProtocolVersion() {
        return 4;
    }
}
