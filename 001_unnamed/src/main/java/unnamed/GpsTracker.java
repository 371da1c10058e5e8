/*
 * Position tracker that keeps a LaneImageFactory and writes its own form of field tag 1, passing
 * every other tag to the superclass; it reports nothing pending and ignores status changes.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class GpsTracker extends PositionTracker {
    public LaneImageFactory model;

    public GpsTracker(WorkScheduler scheduler, Host host, LaneImageFactory resourceLoader) {
        super(scheduler, host);
        this.model = resourceLoader;
    }

    public final RecordEntry getIdleState() {
        // Entry with empty strings, built from the current raw latitude, longitude and heading.
        return new RecordEntry("", "", super.latRaw, super.lonRaw, super.heading);
    }

    public final synchronized void onStatusChanged(int value, int value2, short code) {
    }

    public final synchronized void writeField(int tag, DataOutput output) throws IOException {
        int latRaw;
        long fixTime;

        if (tag == 1) {
            output.writeInt(tag);
            this.hasPending();
            latRaw = super.latRaw;
            int lonRaw = super.lonRaw;

            fixTime = super.fixTime;
            // A negative fix time or fix type 3 writes zero time, latitude and longitude instead
            // of the stored values.
            if (fixTime < 0 || super.fixType == 3) {
                fixTime = 0;
                latRaw = 0;
                lonRaw = 0;
            }
            output.writeLong(fixTime);
            output.writeInt(latRaw);
            output.writeInt(lonRaw);
        } else {
            super.writeField(tag, output);
        }
    }

    public final synchronized boolean hasPending() {
        return false;
    }
}
