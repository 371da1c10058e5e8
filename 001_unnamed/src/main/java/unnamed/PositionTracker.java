/*
 * Keeps the current position and status reported by whichever of three position sources is active,
 * and accepts updates only from the provider view that the active source created. activate stops
 * the previous view, installs the new one as owner and starts it. That owner then drives
 * updateState and onFix, which store the fix and hand a listener task to the scheduler, throttled
 * to about every 500 ms unless the state changed. save and load stream the active source, last
 * fix, and server url and name as key-tagged fields. Raw coordinates use 11930465.0 units per
 * degree, converted by decodePosition and toCoordinate.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class PositionTracker {

    // Keys written by save, in order
    private static int[] saveOrder = {0, 1, 2, 3};

    private WorkScheduler scheduler;
    private Host host;
    /**
     * Task holding the registered listeners; notifyIfChanged submits it to the scheduler, and
     * addListener and removeListener lock its vector rather than this tracker.
     */
    private StateSnapshotTask listeners;

    // Current position, set by onFix and restored by load
    protected int latRaw;
    protected int lonRaw;

    /**
     * Wall-clock millis of the last stored fix; 0 means none, which makes isRecentFix false and
     * makes save write zeros for key 1.
     */
    protected long fixTime;

    // Priority of the active state when the last fix arrived
    protected int fixType;
    /**
     * Stays -1 until a fix with positive speed is stored, and keeps its last value through fixes
     * with zero speed.
     */
    public short heading;
    /**
     * -1 until the first fix stored while ready; zero speeds are stored too.
     */
    public float speed;

    // State machine
    private byte mode;
    /**
     * Status set by the owning provider through updateState; 2 is the only value isUsable accepts.
     */
    private int state;
    /**
     * Value of state before the most recent owner call to updateState; notifyIfChanged compares
     * against it.
     */
    private int prevState;

    /**
     * Returned by getIdleState, so stopCurrent falls back to dispatching it.
     */
    private InternalGpsSource searchingState;
    /**
     * Priority 2 source; its url and name are the payloads of save keys 2 and 3.
     */
    private BluetoothDiscovery serverState;
    private SerialGpsSource serialGpsSource;

    // Available states, with priorities 1, 2 and 3
    public final PositionSource[] states;

    // Currently active state (set by activate())
    private PositionSource activeState;

    // Pending state restored by load (matched by priority), dispatched via stopCurrent
    private PositionSource pendingState;

    // Current provider view
    private PositionProvider owner;

    // Enabled flag
    public boolean enabled;

    // Per-channel flags, updated by setChannel/markChannel
    private FlagSet[] channels;

    // Position format cached from last decodePosition call
    private int latDeg, latMin, latSec;
    private char latHemi;
    private int lonDeg, lonMin, lonSec;
    private char lonHemi;

    public short altitudeLimit;

    // Time of the last listener notification
    private long lastNotify;

    // Not used
    private int reservedL;
    private int reservedM;

    // Values passed to setPosition
    private int xRaw;
    private int yRaw;
    // Raw values divided by 1024, reduced modulo 3600 and then 60
    private float xMeters;
    private float yMeters;

    // Minimum level accepted by setPosition
    private int minLevel;

    /**
     * One buffer shared by every tracker, reset at the start of each formatPosition call.
     */
    private static StringBuffer coordBuffer = new StringBuffer(10);

    /**
     * Starts with mode 4 and state 0, so isReady stays false until the owner sets mode 1 or 2 and
     * state 2; the -1 and 'X' parts mark a position not yet decoded.
     */
    public PositionTracker(WorkScheduler sched, Host prov) {
        enabled = false;
        fixTime = 0;
        latRaw = 0;
        lonRaw = 0;
        heading = -1;
        speed = -1f;
        lastNotify = 0;
        altitudeLimit = -1000;
        mode = 4;
        state = 0;
        latHemi = 'X';
        lonHemi = 'X';
        latDeg = -1;
        latMin = -1;
        latSec = -1;
        lonDeg = -1;
        lonMin = -1;
        lonSec = -1;

        // Create the state instances
        searchingState = new InternalGpsSource(1, this);
        serverState = new BluetoothDiscovery(2, this);
        serialGpsSource = new SerialGpsSource(3, this);

        // Build states array: priorities 1, 2, 3
        states = new PositionSource[] {
            searchingState,
            serverState,
            serialGpsSource
        };

        scheduler = sched;
        host = prov;

        listeners = new StateSnapshotTask(this);

        channels = new FlagSet[32];
        // Counts i down from 32 so each slot 31 to 0 gets its own FlagSet; setChannel and
        // markChannel index these as channel minus 1.
        for (int i = 32; i != 0;) {
            channels[--i] = new FlagSet();
        }
    }

    public final Host getHost() {
        return host;
    }

    public final long getFixTime() {
        return fixTime;
    }

    public final byte getMode() {
        return mode;
    }

    /**
     * Only the current owner may change the mode; values 1 to 4 are stored and anything else
     * becomes 4, so setMode(owner, 9) leaves the tracker not ready.
     */
    public final void setMode(PositionProvider provider, byte newMode) {
        if (provider != owner) {
            return;
        }
        switch (newMode) {
            case 1:
            case 2:
            case 3:
            case 4:
                mode = (byte) newMode;
                return;
            default:
                mode = 4;
                return;
        }
    }

    /**
     * A non-owner call leaves state untouched but can still notify when the current state is not
     * 2; while in state 2, notifications come from onFix instead.
     */
    public final synchronized void updateState(PositionProvider provider, int newState) {
        if (owner == provider) {
            prevState = state;
            state = newState;
        }
        if (state != 2) {
            notifyIfChanged();
        }
    }

    public final short getState() {
        return (short) state;
    }

    public final PositionSource findConnectedState(int statePriority) {
        for (int i = 0; i < states.length; i++) {
            PositionSource gs = states[i];
            if (gs.priority == 2) {
                return gs;
            }
        }
        return null;
    }

    /**
     * True only if no source is active, the restored pending source is absent or cannot run, and
     * no idle source exists; these are the three cases stopCurrent would dispatch.
     */
    public final boolean isIdle() {
        return activeState == null
            && (pendingState == null || !pendingState.canRun())
            && getIdleState() == null;
    }

    public final boolean isIdleOrWaiting() {
        if (isIdle()) {
            return true;
        }
        // A pending serial source counts as waiting whether or not it can run.
        return pendingState instanceof SerialGpsSource;
    }

    // === Persistence ===

    public final synchronized void load(DataInput input) throws IOException {
        // Stream layout is an int field count, then for each field an int key and the payload
        // writeField gives it; fields may come in any order since each carries its key.
        int fieldCount = input.readInt();
        for (int i = 0; i < fieldCount; i++) {
            int key = input.readInt();
            readField(key, input);
        }
    }

    /**
     * Key 0 selects the source with the stored priority and leaves pendingState unchanged for 0 or
     * an unmatched priority; key 1 restores time and position and refreshes the decoded parts at
     * once.
     */
    private synchronized void readField(int key, DataInput input) throws IOException {
        if (key == 0) {
            // Restore pending state by priority
            int priority = input.readInt();
            for (int i = 0; i < states.length; i++) {
                PositionSource gs = states[i];
                if (gs.priority == priority) {
                    pendingState = gs;
                    break;
                }
            }
        } else if (key == 2) {
            BluetoothDiscovery srv = serverState;
            String val = input.readUTF();
            srv.url = val;
        } else if (key == 3) {
            BluetoothDiscovery srv = serverState;
            String val = input.readUTF();
            srv.name = val;
        } else if (key == 1) {
            long time = input.readLong();
            int lat = input.readInt();
            int lon = input.readInt();
            latRaw = lat;
            lonRaw = lon;
            fixTime = time;
            decodePosition(lat, lon);
        }
    }

    /**
     * Writes all four keys 0 to 3 in saveOrder order, each tagged so load can read them back.
     */
    public final synchronized void save(DataOutput output) throws IOException {
        int count = saveOrder.length;
        output.writeInt(count);
        for (int i = 0; i < count; i++) {
            writeField(saveOrder[i], output);
        }
    }

    public synchronized void writeField(int key, DataOutput output) throws IOException {
        output.writeInt(key);
        if (key == 0) {
            // The active source's priority, or 0 when none is active, which load matches to no
            // source.
            if (activeState != null) {
                output.writeInt(activeState.priority);
            } else {
                output.writeInt(0);
            }
        } else if (key == 2) {
            BluetoothDiscovery srv = serverState;
            output.writeUTF(srv.url);
        } else if (key == 3) {
            BluetoothDiscovery srv = serverState;
            output.writeUTF(srv.name);
        } else if (key == 1) {
            // Defaults written when there is no fix or it came from priority 3; loading them gives
            // fixTime 0 and position 0, 0.
            long time = 0;
            int lat = 0;
            int lon = 0;
            // Only save a position that exists and did not come from the priority 3 state
            if (fixTime > 0 && fixType != 3) {
                time = fixTime;
                lat = latRaw;
                lon = lonRaw;
            }
            output.writeLong(time);
            output.writeInt(lat);
            output.writeInt(lon);
        }
    }

    // === State control ===

    public final synchronized boolean stopCurrent() {
        // Dispatches the first available of the active source, a runnable pending source and the
        // idle source, in that order; returns false only when none applies.
        if (activeState != null) {
            activeState.dispatch();
            return true;
        }
        if (pendingState != null && pendingState.canRun()) {
            pendingState.dispatch();
            return true;
        }
        PositionSource idle = getIdleState();
        if (idle != null) {
            idle.dispatch();
            return true;
        }
        return false;
    }

    /**
     * disconnect runs first, so the previous view is stopped, state is reset to 0 and owner is
     * cleared. owner is set before start2 because updateState and onFix ignore any other provider.
     */
    protected final synchronized void activate(PositionSource gpsState) {
        disconnect();
        activeState = gpsState;
        owner = activeState.createView();
        owner.start2();
    }

    private synchronized PositionSource getIdleState() {
        return searchingState;
    }

    public final void disconnect() {
        synchronized (this) {
            if (owner == null) {
                return;
            }
            // Resetting state to 0 while owner is still set lets notifyIfChanged see the change
            // and schedule the listeners.
            updateState(owner, 0);
        }
        // stop runs after the lock is released; any Throwable it raises is dropped, and owner is
        // cleared either way.
        if (owner != null) {
            try {
                owner.stop();
            } catch (Throwable t) {
                // Ignore stop errors
            } finally {
                owner = null;
            }
        }
        System.gc();
    }

    public final synchronized boolean hasOwner() {
        return owner != null;
    }

    // === Position queries ===

    public static boolean isUsable(int mode, int state) {
        // Mode must be 2 or less and state exactly 2; for example, mode 3 with state 2 is not
        // usable.
        return mode <= 2 && state == 2;
    }

    public final boolean isReady() {
        return isUsable(mode, state);
    }

    /**
     * Requires readiness, an owner and a fix stored less than 5000 ms ago.
     */
    public final boolean isRecentFix() {
        if (!isReady() || !hasOwner()) {
            return false;
        }
        long age = System.currentTimeMillis() - fixTime;
        return age < 5000;
    }

    /**
     * Inverse of decodePosition. sec is in ten-thousandths of a minute, since 60 times 3314.018
     * equals the 198841.08 units per minute. For example, (2, 0, 0, 'W') gives -23860930;
     * hemispheres other than S or W stay positive.
     */
    public static int toCoordinate(int deg, int min, int sec, char hemi) {
        float coord = deg * 11930465.0f + min * 198841.08f + sec * 60 * 3314.018f / 10000.0f;
        switch (hemi) {
            case 'S':
            case 'W':
                return (int) (-coord);
            default:
                return (int) coord;
        }
    }

    public final int getLatRaw() {
        return latRaw;
    }

    public final int getLonRaw() {
        return lonRaw;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Channels 1 to 32 map to slots 0 to 31, and out-of-range calls are ignored. Setting A and
     * clearing B lets the channel survive one updateChannels pass.
     */
    public final void setChannel(int channel, short x, short y, short z) {
        if (channel < 1 || channel > 32) {
            return;
        }
        FlagSet ch = channels[channel - 1];
        ch.optionA = true;
        ch.optionB = false;
    }

    /**
     * Same 1 to 32 mapping; sets C and clears D so the mark survives one updateSignalFlags pass.
     */
    public final void markChannel(int channel) {
        if (channel <= 0 || channel > 32) {
            return;
        }
        FlagSet ch = channels[channel - 1];
        ch.optionC = true;
        ch.optionD = false;
    }

    /**
     * Two-step aging: a channel with A set gets B on the first pass and has both cleared on the
     * next, unless setChannel runs in between and clears B again.
     */
    public final void updateChannels() {
        for (int i = 32; i != 0;) {
            FlagSet ch = channels[--i];
            if (ch.optionB) {
                ch.optionA = false;
                ch.optionB = false;
            } else if (ch.optionA) {
                ch.optionB = true;
            }
        }
    }

    /**
     * Same two-pass aging for C and D as updateChannels applies to A and B.
     */
    public final void updateSignalFlags() {
        for (int i = 32; i != 0;) {
            FlagSet ch = channels[--i];
            if (ch.optionD) {
                ch.optionC = false;
                ch.optionD = false;
            } else if (ch.optionC) {
                ch.optionD = true;
            }
        }
    }

    // === Position updates from providers ===

    public final synchronized void onFix(PositionProvider provider, int lat, int lon, short speed, short heading) {
        // Fixes from any provider other than the current owner are dropped.
        if (owner == null || provider != owner) {
            return;
        }
        // Position is stored only while ready, meaning mode 1 or 2 and state 2; otherwise only
        // fixType and the notification run.
        if (isReady()) {
            fixTime = System.currentTimeMillis();
            latRaw = lat;
            lonRaw = lon;
            this.speed = speed;
            // Heading changes only with positive speed, so a stop keeps the previous heading.
            if (this.speed > 0) {
                this.heading = heading;
            }
        }
        if (activeState != null) {
            // Recorded even when the fix was not stored; writeField uses it to skip fixes from
            // priority 3.
            fixType = activeState.priority;
        }
        notifyIfChanged();
    }

    /**
     * Unlike isRecentFix, checks only the age (under 2000 ms), not readiness or owner.
     */
    public final boolean isFresh() {
        long age = System.currentTimeMillis() - fixTime;
        return age < 2000;
    }

    // === Coordinate formatting ===

    public final String formatPosition() {
        // Re-decodes the current raw values on each call; with no fix the result reads 0°0'0"N,
        // 0°0'0"E.
        decodePosition(latRaw, lonRaw);
        StringBuffer sb = coordBuffer;
        sb.setLength(0);
        sb.append(latDeg);
        sb.append('\u00B0');
        sb.append(latMin);
        sb.append('\'');
        // Converts ten-thousandths of a minute to whole seconds; for example, 5000 gives 30.
        sb.append((int) (latSec * 60.0 / 10000.0));
        sb.append('"');
        sb.append(latHemi);
        sb.append(',');
        sb.append(' ');
        sb.append(lonDeg);
        sb.append('\u00B0');
        sb.append(lonMin);
        sb.append('\'');
        sb.append((int) (lonSec * 60.0 / 10000.0));
        sb.append('"');
        sb.append(lonHemi);
        return sb.toString();
    }

    // Splits the raw values into degrees, minutes, ten-thousandths of a minute and hemisphere
    private void decodePosition(int lat, int lon) {
        // Worked case: lat -23860930 gives hemisphere S and 23860930 / 11930465 = 2 degrees with
        // remainder 0, so minutes and the last part are 0.
        int rawLat = lat;
        char hemiLat = 'N';
        if (rawLat < 0) {
            rawLat = -rawLat;
            hemiLat = 'S';
        }
        int lit = (int) (rawLat / 11930465.0f);
        int rem = (int) (rawLat - lit * 11930465.0f);
        int min = (int) (rem / 198841.08f);
        rem = (int) (rem - min * 198841.08f);
        // Remaining units become ten-thousandths of a minute, kept in 0 to 9999 by the % 10000.
        int sec = (int) ((rem / 60 / 3314.018f) * 10000.0f) % 10000;
        latDeg = lit;
        latMin = min;
        latSec = sec;
        latHemi = hemiLat;

        // Longitude follows the same steps, with E for non-negative values and W for negative
        // ones.
        int rawLon = lon;
        char hemiLon = 'E';
        if (rawLon < 0) {
            rawLon = -rawLon;
            hemiLon = 'W';
        }
        int lonD = (int) (rawLon / 11930465.0f);
        int lonRem = (int) (rawLon - lonD * 11930465.0f);
        int lonM = (int) (lonRem / 198841.08f);
        lonRem = (int) (lonRem - lonM * 198841.08f);
        int lonS = (int) ((lonRem / 60 / 3314.018f) * 10000.0f) % 10000;
        lonDeg = lonD;
        lonMin = lonM;
        lonSec = lonS;
        lonHemi = hemiLon;
    }

    // === Position update broadcast ===

    public final void addListener(PointHandler listener) {
        StateSnapshotTask lu = listeners;
        // Locks the listener vector itself, so adding does not wait on this tracker's synchronized
        // methods; a listener already present is not added twice.
        synchronized (lu.listeners) {
            if (!lu.listeners.contains(listener)) {
                lu.listeners.addElement(listener);
            }
        }
    }

    public final void removeListener(PointHandler listener) {
        StateSnapshotTask lu = listeners;
        synchronized (lu.listeners) {
            lu.listeners.removeElement(listener);
        }
    }

    private void notifyIfChanged() {
        if (owner == null) {
            return;
        }
        // Submits when state differs from its value before the last updateState, or when 500 ms
        // have passed since the last submit. prevState changes only in updateState, so the first
        // test stays true until the next such call. With steady fixes every 100 ms in an unchanged
        // state, a submit happens about every 500 ms.
        if (state != prevState || System.currentTimeMillis() - lastNotify >= 500) {
            lastNotify = System.currentTimeMillis();
            scheduler.submitWithPriority(listeners, 0);
        }
    }

    public final synchronized void setMinLevel(int level) {
        minLevel = level;
    }

    /**
     * Returns false for levels below minLevel. Otherwise keeps the raw values and reduces raw /
     * 1024 modulo 3600, then 60; for example, x = 3725 * 1024 gives 3725, then 125, then 5. Float
     * % keeps the sign, so negative values stay negative.
     */
    public final synchronized boolean setPosition(int level, int x, int y) {
        if (level < minLevel) {
            return false;
        }
        xRaw = x;
        yRaw = y;
        xMeters = xRaw / 1024.0f;
        yMeters = yRaw / 1024.0f;
        xMeters %= 3600;
        xMeters %= 60;
        yMeters %= 3600;
        yMeters %= 60;
        return true;
    }

    public final int getFlagA() {
        return 0;
    }

    public final int getFlagB() {
        return 0;
    }

    public final int getAltitudeLimit() {
        return altitudeLimit;
    }

    public final int getFlagC() {
        return 0;
    }

    public final int getFlagD() {
        return 0;
    }
}
