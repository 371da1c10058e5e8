/*
 * Request of type 10, protocol version 0, whose body is the two ints written big-endian by
 * DataOutputStream, primary first; both start as Integer.MIN_VALUE.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class IntPairRecord extends Request {

    public int primaryValue;
    public int secondaryValue;

    public IntPairRecord() {
        this.primaryValue = Integer.MIN_VALUE;
        this.secondaryValue = Integer.MIN_VALUE;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(this.primaryValue);
        out.writeInt(this.secondaryValue);
    }

    public final byte getType() {
        return 10;
    }

    public final byte getProtocolVersion() {
        return 0;
    }
}
