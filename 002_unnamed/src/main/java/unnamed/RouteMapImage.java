/*
 * Holds one map image slot for a RouteNavigator. readFrom loads the id, level, count and a
 * PackedResource from a stream, readItems loads a list of AccountRecord entries, and updateLabel
 * picks the label from the owner's mode. state stays -1 until the packed resource reports loaded,
 * and then it becomes 0. reset drops the image data and returns state to -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

final public class RouteMapImage {

	/**
	 * Mode 10 returns at once. Mode 1 sets a string and then falls through to the later checks, so
	 * it keeps that string only when popup is null or has a negative state. For example, with
	 * popup.state 0 the label ends as null. In mode 2 with a non-null place whose itemType is not
	 * 12, the label is that place's display text.
	 */
	final void updateLabel(AbstractPlace buttons, RouteMapImage popup) {
    if (this.owner.mode == 1) {
      this.label = StringTable.getString(159);
    }
    if (this.owner.mode == 10) {
      this.label = StringTable.getString(315);
      return;
    }
    if (this.owner.mode == 2 && buttons != null && buttons.itemType != 12) {
      this.label = buttons.getDisplayText(true);
    } else if (this.owner.mode == 3) {
      this.label = null;
    } else if (popup == null || popup.state < 0) {
      ;
    } else {
      this.label = null;
    }
  }

  private final RouteNavigator owner;
  public byte state;
  public PackedResource extra;
  public String label;
  public int flags;
  public int id;
  public short count;
  public byte type;
  public byte level;
  public AccountRecord[] items;

  public RouteMapImage(RouteNavigator transferAgent, int type, boolean rowItem) {
    this.id = -1;
    this.owner = transferAgent;
    this.type = (byte) type;
    
    this.extra = new PackedResource();
    this.state = -1;
  }

  final byte readFrom(DataInputStream data)
      throws IOException {
    this.items = null;

    int slotId = data.readInt();

    this.id = slotId;
    this.level = data.readByte();
    this.count = data.readShort();

    // state is forced to -1 before the resource is read, so a resource that does not report loaded
    // leaves the slot marked not ready.
    this.state = (byte) -1;
    if (this.extra != null) {

      this.extra.readFrom(data, false);

      if (this.extra.loaded) {
        this.state = (byte) 0;
      }
    }

    return this.state;
  }

  final void readItems(DataInputStream data)
      throws IOException {
    
    // two header ints are read and skipped
    data.readInt();
    data.readInt();
    
    int size = data.readInt();
    // A negative count is treated as zero, which gives an empty array.
    if (size < 0) {
      size = 0;
    }
    Vector records = new Vector();
    for (int i = 0; i < size; i++) {
      AccountRecord record = new AccountRecord();

      record.readFields(data, false, 1);
      // Each record's own itemType is kept in kind, and then itemType is overwritten with 13.
      record.kind = record.itemType;
      record.itemType = (byte) 13;
      records.addElement(record);
    }
    AccountRecord[] loaded = new AccountRecord[records.size()];
    records.copyInto(loaded);
    this.items = loaded;
  }

  final void reset() {
    if (this.extra != null) {
      this.extra.imageData = null;
    }
    this.state = (byte) -1;
  }

}
