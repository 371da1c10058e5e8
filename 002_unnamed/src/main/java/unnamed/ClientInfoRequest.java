/*
 * Serializes client, locale and device details into a request of type 19 and protocol version 1
 * for the network layer to send. writeTo emits the field count 7 and then seven pairs, each an int
 * field id followed by a modified UTF-8 string.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ClientInfoRequest
    extends Request {

  private byte    type    = (byte) 19;
  private String     clientName;
  private String     clientKey;
  private String     language;
  private String     country;
  private String     model;
  private String     firmware;
  private String     carrier;

  public ClientInfoRequest(String clientName, String clientKey, String language, String country, String model, String firmware,
      String carrier) {
    this.clientName = clientName;
    this.clientKey = clientKey;
    this.language = language;
    this.country = country;
    this.model = model;
    this.firmware = firmware;
    this.carrier = carrier;
  }

  public final byte getType() {
    return this.type;
  }

  public final byte getProtocolVersion() {
    return (byte) 1;
  }

  public final void writeTo(DataOutputStream ds) throws IOException {

    // number of fields, then id/value pairs
    ds.writeInt(7);

    // Ids run from 1 to 7 in this order, starting with model and ending with carrier, whatever the
    // constructor's argument order. Every string must be non-null, because
    // DataOutputStream.writeUTF throws NullPointerException on null.
    ds.writeInt(1);
    ds.writeUTF(this.model);

    ds.writeInt(2);
    ds.writeUTF(this.firmware);

    ds.writeInt(3);
    ds.writeUTF(this.language);

    ds.writeInt(4);
    ds.writeUTF(this.country);

    ds.writeInt(5);
    ds.writeUTF(this.clientName);

    ds.writeInt(6);
    ds.writeUTF(this.clientKey);

    ds.writeInt(7);
    ds.writeUTF(this.carrier);
    
  }
  
}
