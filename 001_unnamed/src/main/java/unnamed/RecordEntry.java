/*
 * Place record with a name, a label, two ids, flags and a timestamp. It converts to and from
 * PlaceRecord and serialises to data streams. Identity rests only on the two ids, so entries whose
 * names or flags differ are still equal.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordEntry
  implements Serializable, Place
{
  public String label;
  public short flags;
  public long timestamp;
  public int primaryId;
  public int secondaryId;
  public String name;

  public RecordEntry()
  {
  }

  /**
   * Leaves name and label null, which writeTo then stores as empty strings.
   */
  public RecordEntry(int id, int version, short status, long time)
  {
    this.timestamp = time;
    this.primaryId = id;
    this.secondaryId = version;
    this.flags = status;
  }

  public RecordEntry(PlaceRecord place) {
    this.name = place.name;
    this.label = place.label;
    this.primaryId = place.primaryId;
    this.secondaryId = place.secondaryId;
  }

  /**
   * The timestamp is taken from the clock at construction.
   */
  public RecordEntry(String name, String label, int ver1, int ver2, short status) {
    this.name = name;
    this.label = label;
    this.primaryId = ver1;
    this.secondaryId = ver2;
    this.flags = status;
    this.timestamp = System.currentTimeMillis();
  }

  public final String getSubtitle()
  {
    return this.label;
  }

  /**
   * The Place height and width are served from primaryId and secondaryId.
   */
  public final int getHeight() {
    return this.primaryId;
  }

  public final int getWidth() {
    return this.secondaryId;
  }

  public final String getTitle() {
    return this.name;
  }

  /**
   * Flags and timestamp are not copied, so a round trip through PlaceRecord resets them to 0.
   */
  public final PlaceRecord toRecord() {
    PlaceRecord info = new PlaceRecord();
    info.name = this.name;
    info.label = this.label;
    info.primaryId = this.primaryId;
    info.secondaryId = this.secondaryId;
    return info;
  }

  /**
   * Only the two ids are compared, matching hashCode, so entries with equal ids collide in hashed
   * collections.
   */
  public final boolean equals(Object obj) {
    return ((obj instanceof RecordEntry)) && 
      (((RecordEntry)obj).primaryId == this.primaryId) && 
      (((RecordEntry)obj).secondaryId == this.secondaryId);
  }

  public final int hashCode() {
    // For ids 2 and 5 this gives (31 + 2) * 31 + 5 = 1028.
    return 
      ((31 + this.primaryId) * 
      31 + this.secondaryId);
  }

  /**
   * Fields are read in the same order writeTo writes them. Any change to one must be mirrored in
   * the other.
   */
  public final void readFrom(DataInputStream in)
    throws IOException
  {
    this.name = in.readUTF();
    // An empty string is read back as null, because writeTo writes "" for null. As a result, a
    // name that really was empty also returns as null.
    if (this.name.length() == 0) {
      this.name = null;
    }
    this.label = in.readUTF();
    if (this.label.length() == 0) {
      this.label = null;
    }
    this.primaryId = in.readInt();
    this.secondaryId = in.readInt();
    this.flags = in.readShort();
    this.timestamp = in.readLong();
  }

  public final void writeTo(DataOutputStream out)
    throws IOException
  {
    if (this.name != null)
      out.writeUTF(this.name);
    else {
      out.writeUTF("");
    }
    if (this.label != null)
      out.writeUTF(this.label);
    else {
      out.writeUTF("");
    }
    out.writeInt(this.primaryId);
    out.writeInt(this.secondaryId);
    out.writeShort(this.flags);
    out.writeLong(this.timestamp);
  }
}
