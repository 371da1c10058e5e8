/*
 * Serializes a search request onto a DataOutputStream in a fixed order: three ints, the region
 * code from Settings, a presence flag and optional place block, the name, level and a trailing
 * zero byte.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class PoiSearchRequest extends Request {
    public int sequence = 0;
    public int flags = 0;
    public int mode = 0;
    public AbstractPlace dataBlock;
    public String name = "";
    public int level = 0;
    private byte kind = 0;

    public final void writeTo(DataOutputStream dos) throws IOException {
        dos.writeInt(sequence);
        dos.writeInt(flags);
        dos.writeInt(mode);
        dos.writeUTF(Settings.regionCode);
        // The boolean marker tells a reader whether the place fields follow.
        if (dataBlock == null) {
            dos.writeBoolean(false);
        } else {
            dos.writeBoolean(true);
            dataBlock.writeAllFields(dos, false, true);
        }
        dos.writeUTF(name);
        dos.writeInt(level);
        dos.writeByte(0);
    }

    /**
     * getType and getProtocolVersion return constants.
     */
    public final byte getType() {
        return 3;
    }

    public final byte getProtocolVersion() {
        return 4;
    }
}
