/*
 * A DataInputStream over the given stream, with no behaviour of its own.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class DataStream extends DataInputStream {
    public DataStream(InputStream ins) {
        super(ins);
    }
}
