/*
 * Turns a position tracker's events into one of four int states; it subscribes to the tracker on
 * construction. It reads the pitch argument as a status code and checks each reading with
 * PositionTracker.isUsable. States 0 and 1 only advance to 3, and state 3 drops to 2 after ten
 * unusable status-2 events in a row. States 2 and 3 fall at once to 1 on code 1, or to 0 on any
 * code other than 1 and 2. Each change is handed to the scheduler as a GpsStatusNotifier carrying
 * the new state.
 */
package unnamed;

import java.util.Vector;

public final class GpsStatusMonitor implements PointHandler {
    /**
     * Volatile so other threads read the latest state without holding a lock.
     */
    public volatile int state;
    private int successCount;
    private int failCount;
    Vector listeners;
    private PositionTracker source;
    private WorkScheduler scheduler;

    public GpsStatusMonitor(PositionTracker positionTracker, WorkScheduler scheduler) {
        this.listeners = new Vector();
        this.state = 0;
        this.successCount = 0;
        this.failCount = 0;
        this.source = positionTracker;
        this.scheduler = scheduler;
        this.source.addListener(this);
    }

    public final void handleEvent(int fixType, int utc, float precision, short heading, short pitch, byte latRaw) {
        byte b = latRaw;
        short s = pitch;
        int n = this.state;
        // the state only changes after 10 consecutive matching events
        switch (this.state) {
            case 0:
            case 1: {
                if (pitch != 2 || !PositionTracker.isUsable(b, s)) {
                    this.successCount = 0;
                    break;
                }
                // Ten usable status-2 events in a row move to state 3: the tenth one raises the
                // count from 9 to 10.
                if (++this.successCount >= 10) {
                    this.state = 3;
                    break;
                }
                break;
            }
            case 2: {
                if (pitch == 2) {
                    if (PositionTracker.isUsable(b, s)) {
                    	successCount++;
                    	if(successCount >= 10) {
                    		state = 3;
                    	}
                    } else {
                        this.successCount = 0;
                    }
                } else if (pitch == 1) {
                    this.state = 1;
                } else {
                    this.state = 0;
                }
                break;
            }
            case 3: {
                if (pitch == 2) {
                    if (!PositionTracker.isUsable(b, s)) {
                    	failCount++;
                    	if(failCount >= 10) {
                    		state = 2;
                    	}
                    } else {
                        this.failCount = 0;
                    }
                } else if (pitch == 1) {
                    this.state = 1;
                } else {
                    this.state = 0;
                }
                break;
            }
        }
        boolean b2;
        // Resetting both counters on any change makes every run in the new state start from zero,
        // including the immediate drops to 0 or 1.
        if (this.state != n) {
            this.successCount = 0;
            this.failCount = 0;
            b2 = true;
        } else {
            b2 = false;
        }
        if (b2) {
            final int state = this.state;
            this.scheduler.submitWithPriority(new GpsStatusNotifier(this, state), 0);
        }
    }

    public final void addListener(IntListener handler) {
        synchronized (this.listeners) {
            // Duplicates, as judged by contains, are not added twice.
            if (!this.listeners.contains(handler)) {
                this.listeners.addElement(handler);
            }
        }
    }

    public final void detach() {
        this.source.removeListener(this);
    }

    public final void attach() {
        this.source.addListener(this);
    }

}
