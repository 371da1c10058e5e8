/*
 * Base for canvas screens that show the GPS tracker's position. Building one enables the tracker
 * and starts the worker; entering makes this screen the worker's target, and needsData clears it.
 * The send and favourite actions only act when the tracker is ready. Both store a freshly built,
 * time-stamped entry in the context before firing a navigator action.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public abstract class PositionScreenBase extends BaseCanvas {
    protected final GpsTracker store;
    protected StringBuffer buffer;

    public PositionScreenBase() {
        this.buffer = new StringBuffer(30);
        this.store = context.getEventTransceiver();
        this.store.setEnabled(true);
        startWorker();
    }

    public final boolean needsData() {
        super.worker.setTarget(null);
        return true;
    }

    public final void onEnter() {
        super.worker.setTarget(this);
    }

    protected final void stopTracking() {
        this.store.setEnabled(false);
        super.navigator.handleAction(0, false);
    }

    protected final void sendPosition() {
        if (this.store.isReady()) {
            final RecordEntry idleState = this.buildRecord();
            super.context.setCurrentPosition(idleState);
            super.navigator.handleAction(24, true);
        }
    }

    protected final void saveAsFavorite() {
        if (this.store.isReady()) {
            final RecordEntry idleState = this.buildRecord();
            super.context.setCurrentPosition(idleState);
            super.navigator.handleAction(6, true);
        }
    }

    protected static void showAbout() {
        navigator.handleAction(35, true);
    }

    private RecordEntry buildRecord() {
        // The shared buffer is cleared first, so each call starts a new title: resource text 300,
        // a space, the fix date, a space and the clock time.
        this.buffer.setLength(0);
        this.buffer.append(super.resources.get((short) 300));
        this.buffer.append(' ');
        final UnitStrings unitFormatter = UnitStrings.defaultInstance;
        final long fixTime = this.store.getFixTime();
        final StringBuffer sb = this.buffer;
        final long n = fixTime;
        Calendar instance;
        (instance = Calendar.getInstance()).setTime(new Date(n));
        final Calendar calendar = instance;
        // date as dd.mm.yyyy
        final StringBuffer sb2 = new StringBuffer(10);
        // Calendar fields 1, 2 and 5 are year, zero-based month and day of month. Example: 7 March
        // 2020 gives month 2, which is padded and shifted to 03, so the date reads 07.03.2020.
        final int value = calendar.get(1);
        final int value2 = calendar.get(2);
        int value3;
        if ((value3 = calendar.get(5)) < 10) {
            sb2.append('0');
        }
        sb2.append(value3).append(".");
        if (value2 < 9) {
            sb2.append('0');
        }
        final int n2 = value2 + 1;
        sb2.append(n2).append(".");
        sb2.append(value);
        sb.append(sb2.toString());
        sb.append(' ');
        UnitStrings.appendClock(instance, sb, true);
        final RecordEntry entry = new RecordEntry(this.buffer.toString(), this.store.formatPosition(), this.store.getLatRaw(), this.store.getLonRaw(), (short) 0);
        return entry;
    }
}
