/*
 * Copies the tracker's latest position, speed, heading, state and mode, then hands that one
 * snapshot to each registered PointHandler.
 */
package unnamed;

import java.util.Vector;

public final class StateSnapshotTask implements Runnable {
    private PositionTracker source;
    private float speed;
    private short heading;
    private byte mode;
    Vector listeners;
    private int latRaw;
    private int lonRaw;
    private short state;

    public StateSnapshotTask(PositionTracker source) {
        this.listeners = new Vector();
        this.source = source;
    }

    public final void run() {
        // Holding the tracker's monitor keeps the six values consistent with any writer that also
        // locks it.
        synchronized(this.source) {
            this.latRaw = this.source.latRaw;
            this.lonRaw = this.source.lonRaw;
            this.speed = this.source.speed;
            this.heading = this.source.heading;
            this.state = this.source.getState();
            this.mode = this.source.getMode();
        }

        // Handlers run while the vector is locked, so code that locks it cannot add or remove
        // handlers mid-loop; null entries are skipped.
        synchronized(this.listeners) {
            int count = this.listeners.size();

            for(int i = 0; i < count; ++i) {
                PointHandler handler;
                if ((handler = (PointHandler)this.listeners.elementAt(i)) != null) {
                    handler.handleEvent(this.latRaw, this.lonRaw, this.speed, this.heading, this.state, this.mode);
                }
            }

        }
    }
}
