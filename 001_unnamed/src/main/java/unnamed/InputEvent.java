/*
 * Records one observed mobile cell: its network type, country, network, area and cell identifiers,
 * signal strength, success, fail and error counters, and the time it was created. equals treats
 * two events as the same cell by their four identifier strings alone. writeTo and readFrom stream
 * the identifiers, counters and timestamp, while setLocation and setCounters update an event in
 * place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class InputEvent implements Serializable {
    public int    networkType;
    public String mcc;
    public String mnc;
    public String lac;
    public String cellId;
    public int signalStrength;
    public int successCount;
    public int failCount;
    public int errorCount;
    /**
     * Set to the current time only by the full constructor; the empty constructor leaves it 0
     * until readFrom fills it.
     */
    private long timestamp;

    public InputEvent() {
    }

    public InputEvent(int networkType, String mcc, String mnc, String lac, String cellId,
            int signalStrength, int successCount, int failCount, int errorCount) {
        this.networkType = networkType;
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cellId = cellId;
        this.signalStrength = signalStrength;
        this.successCount = successCount;
        this.failCount = failCount;
        this.errorCount = errorCount;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Only cellId, mcc, mnc and lac are compared, so network type, signal strength, counters and
     * location do not affect equality; this object's four strings must be non-null.
     */
    public final boolean equals(Object event) {
        boolean match = false;
        if (event instanceof InputEvent) {
            InputEvent other = (InputEvent) event;
            if (cellId.equals(other.cellId) && mcc.equals(other.mcc) && mnc.equals(other.mnc)
                    && lac.equals(other.lac))
                match = true;
        }
        return match;
    }

    /** Position the server found for this cell (MC2 units) and its radius in metres, -1 if none. */
    public int latitude;
    public int longitude;
    public int radius;

    public final void setLocation(int latitude, int longitude, int radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public final void setCounters(int successCount, int failCount, int errorCount) {
        this.successCount = successCount;
        this.failCount = failCount;
        this.errorCount = errorCount;
    }

    public final String toString() {
        return "+++++ iMCC: " + mcc + " iMNC: " + mnc + " iLAC " + lac + " iCellID: " + cellId
                + " iNetworkType: " + networkType;
    }

    /**
     * Reads fields in exactly the order writeTo writes them; networkType, signalStrength and the
     * location fields are not part of the stream and keep whatever values they had.
     */
    public final void readFrom(DataInputStream input) throws IOException {
        mcc = input.readUTF();
        mnc = input.readUTF();
        lac = input.readUTF();
        cellId = input.readUTF();
        successCount = input.readInt();
        failCount = input.readInt();
        errorCount = input.readInt();
        timestamp = input.readLong();
    }

    /**
     * Each writeUTF needs a non-null string, so all four identifiers must be set before writing.
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        output.writeUTF(mcc);
        output.writeUTF(mnc);
        output.writeUTF(lac);
        output.writeUTF(cellId);
        output.writeInt(successCount);
        output.writeInt(failCount);
        output.writeInt(errorCount);
        output.writeLong(timestamp);
    }
}
