/*
 * Holds a version number and a Bounds value. They can be filled from a bit buffer or from a data
 * stream, and are always written back in the stream format.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class PositionRecord {
   private Bounds record = null;
   private int version = 0;

   public final boolean parseFrom(BitBuffer buffer) {
      // The first word is read and thrown away. The four words after the version go to Bounds in
      // the order first, third, fourth, second.
      buffer.readUInt32();
      this.version = (int)buffer.readUInt32();
      int first = (int)buffer.readUInt32();
      int second = (int)buffer.readUInt32();
      int third = (int)buffer.readUInt32();
      int fourth = (int)buffer.readUInt32();
      this.record = new Bounds(first, third, fourth, second);
      return true;
   }

   public final void load(DataInputStream stream) throws IOException {
      this.version = stream.readInt();
      this.record = new Bounds();
      this.record.readFrom(stream);
   }

   public final void save(DataOutputStream stream) throws IOException {
      stream.writeInt(this.version);
      this.record.writeTo(stream);
   }

   public final int getVersion() {
      return this.version;
   }

   public final Bounds getRecord() {
      return this.record;
   }
}
