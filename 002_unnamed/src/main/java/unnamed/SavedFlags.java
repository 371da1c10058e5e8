/*
 * Writes mode as one byte, delay as two bytes and enabled as a boolean byte, in that order.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class SavedFlags {

	public byte mode;
  public short delay;
  public boolean enabled;

  public final void writeTo(DataOutputStream data)
      throws IOException {
    
    data.writeByte(this.mode);
    data.writeShort(this.delay);
    data.writeBoolean(this.enabled);
  }

}
