/*
 * Holds one point of interest as a list item, filled from parsed XML through onResult and onEvent,
 * then compared, copied, drawn and written to or read from a binary stream. Most recognised XML
 * elements set a field and are also mirrored into the attributes table under the element name, so
 * the table and the fields share state. A locationfield element needs an earlier onResult to name
 * the key it is stored under. writeAllFields and readFields share a field order that must stay
 * aligned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Place extends AbstractPlace implements XmlHandler {
  public String name;
  public String phoneNumber;
  /**
   * Maps element names to raw text values, plus at most one entry per locationfield value keyed by
   * the name from the last onResult.
   */
  public Hashtable attributes;
  private String imagePath;
  /**
   * Key chosen by the last locationfield result; when null, onEvent drops locationfield values.
   */
  private String locationField;

  public Place() {
    super((byte) 15);
    this.attributes = new Hashtable();
    resetFields();
    super.itemState = 0;
  }

  public final void resetFields() {
    super.resetFields();
    this.phoneNumber = "";
    this.name = "";
    super.itemUri = "";
    this.imagePath = "";
    // The null check lets this run while the table has not been created yet.
    if (this.attributes != null) {
      this.attributes.clear();
    }
  }

  /**
   * True only when all scalar fields match and every key of this table maps to an equal value in
   * the other; keys held only by the other are not checked, so A.isSameAs(B) and B.isSameAs(A) can
   * differ. A non-Place argument fails the cast and yields false through the catch.
   */
  public final boolean isSameAs(AbstractPlace item) {
    try {
      Place region = (Place) item;
      boolean allContain = true;
      Enumeration keys = attributes.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String val = (String) attributes.get(key);
        if (region.attributes.containsKey(key)) {
          if (!val.equals((String) region.attributes.get(key))) {
            allContain = false;
          }
        } else {
          allContain = false;
        }
      }

      return (phoneNumber.equals(region.phoneNumber))
          && (name.equals(region.name)) && (imagePath.equals(region.imagePath))
          && (super.itemType == region.itemType)
          && (super.itemRank == region.itemRank)
          && (super.itemValue == region.itemValue)
          && (super.itemUri.equals(region.itemUri)) && allContain;
    } catch (Exception e) {
    }
    return false;
  }

  public final AbstractPlace copy() {
    // The copy gets its own table filled entry by entry, while the String values themselves are
    // shared.
    Place copy = new Place();
    super.copyTo(copy);
    copy.phoneNumber = this.phoneNumber;
    copy.name = this.name;
    copy.imagePath = this.imagePath;
    Enumeration keys = attributes.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      copy.attributes.put(key, attributes.get(key));
    }
    return copy;
  }

  public final String getLabel(boolean selected) {
    return super.itemUri;
  }

  public final Image getImage(boolean selected) {
    Image image = DeckResources.getImage(this.imagePath);
    // Falls back to a bundled icon when the resource lookup gives null.
    if (image == null) {
      image = ImageCache.loadImage("/i/general/all_poi.png");
    }
    return image;
  }

  public final String getDisplayText(boolean selected) {
    // A non-empty short description wins; otherwise the name is shown.
    if ((super.itemText != null) && (super.itemText.length() > 0)) {
      return super.itemText;
    }
    return this.name;
  }

  public final String getTitle() {
    return super.itemUri;
  }

  public final String getHint() {
    return this.phoneNumber;
  }

  public final void onDone() {
  }

  public final void onMessage(String message) {
    if (message.equals("location")) {
      XmlParser.record();
    }
  }

  public final void writeAllFields(DataOutputStream out, boolean admin,
      boolean savedList) throws IOException {
    // For the saved list the base layout is written with the type forced to 3, and the real type
    // is put back afterwards so this object ends unchanged.
    if (savedList) {
      byte temp = super.itemType;
      super.itemType = 3;
      super.writeAllFields(out, admin, savedList);
      super.itemType = temp;
      return;
    }
    // readFields starts at the state byte, so the fields after this type byte must keep this exact
    // order.
    out.writeByte(super.itemType);
    out.writeByte(super.itemState);
    out.writeUTF(this.name);
    out.writeInt(super.itemRank);
    out.writeInt(super.itemValue);
    out.writeUTF(super.itemUri);
    out.writeUTF(super.itemText);
    out.writeUTF(this.phoneNumber);
    out.writeUTF(this.imagePath);
    if (this.attributes != null) {
      // The reader takes this count as a signed byte, so only 0 to 127 attributes load back; a
      // larger count reads as negative and no pairs are read.
      out.writeByte(this.attributes.size());
      Enumeration keys = attributes.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String val = (String) attributes.get(key);
        out.writeUTF(key);
        out.writeUTF(val);
      }
    } else {
      out.writeByte(0);
    }
  }

  public final void readFields(DataInputStream in, boolean admin, int version)
      throws IOException {
    super.itemState = in.readByte();
    // A non-zero state carries no further fields: everything is reset and nothing more is read.
    if (super.itemState != 0) {
      resetFields();
      return;
    }
    this.name = in.readUTF();
    super.itemRank = in.readInt();
    super.itemValue = in.readInt();
    super.itemUri = in.readUTF();
    super.itemText = in.readUTF();
    this.phoneNumber = in.readUTF();
    this.imagePath = in.readUTF();
    byte attCount = in.readByte();
    // With a count of zero or less the existing table is kept as it was.
    if (attCount > 0) {
      this.attributes = new Hashtable(attCount);
      for (int i = 0; i < attCount; ++i) {
        String key = in.readUTF();
        String val = in.readUTF();
        this.attributes.put(key, val);
      }
    }
  }

  public final void onSelected(String label) {
    if (label.equals("location")) {
      XmlParser.record(this);
    }
  }

  public final void onResult(String label, Hashtable command) {
    if (label.equals("locationfield")) {
      if (command.containsKey("name")) {
        this.locationField = (String) command.get("name");
      } else {
        this.locationField = null;
      }
    }
  }

  public final void onEvent(String name, String value) {
    boolean ok = true;
    // latitude and longitude go into itemRank and itemValue; a non-numeric value throws
    // NumberFormatException out of this method. Every branch except locationfield and unknown
    // names also stores the value in attributes under the element name.
    if (name.equals("fulldescription")) {
      super.itemUri = value;
    } else if (name.equals("shortdescription")) {
      super.itemText = value;
    } else if (name.equals("latitude")) {
      super.itemRank = Integer.parseInt(value);
    } else if (name.equals("longitude")) {
      super.itemValue = Integer.parseInt(value);
    } else if (name.equals("name")) {
      this.name = value;
    } else if (name.equals("phonenumber")) {
      this.phoneNumber = value;
    } else if (name.equals("img")) {
      this.imagePath = value;
    } else if (name.equals("locationfield")) {
      // Example: after onResult gave the name city, a locationfield value x is stored as city
      // mapped to x; with no name it is dropped.
      if (this.locationField != null) {
        this.attributes.put(this.locationField, value);
      }
      ok = false;
    } else {
      ok = false;
    }
    if (ok) {
      this.attributes.put(name, value);
    }
  }
}
