package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteRecord extends Request {
    /**
     * Fixed at 22 and returned by getType; only code is written by writeTo.
     */
    private byte version = 22;

    public byte code = -1;

    public final byte getType() { return this.version; }

    public final byte getProtocolVersion() { return 0; }

    /**
     * Writes exactly one byte, the code; it is -1 unless set.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(this.code);
    }
}
