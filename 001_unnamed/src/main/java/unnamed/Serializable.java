/*
 * Contract for objects that write their state to a DataOutputStream and read it from a
 * DataInputStream, either step possibly throwing IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Serializable {
    public void readFrom(DataInputStream stream) throws IOException;
    public void writeTo(DataOutputStream stream) throws IOException;
}
