/*
 * Gathers the state of a routing session in public fields: place sets, record marks, path buffers,
 * timing, a map engine with its render state, and directions bookkeeping. The constructor builds
 * fresh helper objects, makes the initial place the current one, stamps startMark with the
 * creation time and copies cacheMark from AppSettings.routeStore. reset and fillWithin then fill a
 * caller's RecordState from these marks, and they prefer a recent cached mark over the start mark.
 */
package unnamed;

import java.util.Vector;

public final class GameSettings {

    public int limit;
    public AbstractPlace currentSet;
    public AbstractPlace defaultSet;
    public AbstractPlace lastSet;
    public AbstractPlace pendingSet;
    public AbstractPlace sourceSet;
    public AbstractPlace targetSet;
    public AbstractPlace initialSet;
    public RecordState startMark;
    public RecordState cacheMark;
    public Expiry stamp;
    public PathState bufferA;
    public PathState bufferB;
    public long startedAt;
    public long endedAt;
    public DrivenRoadList holder;
    public MapEngine engine;
    public RenderState sink;
    public ItemSource driver;
    public boolean enabled;
    public boolean ready;
    public int mode;
    public byte kind;
    public byte flags;
    public int[] history;
    public int count;
    public boolean busy;
    public int state;
    public String[] names;
    public Vector entries;
    // Flags of the chosen directions list, and the step the directions menu asked for next.
    public Vector routeFlags;
    public int nextAction;
    int fixStreak;
    int phase;
    public boolean paused;
    public String label;
    public String tag;
    public byte priority;
    public ResponseBlock[] slots;
    public long createdAt;
    public boolean verbose;
    /** Type of the last route request sent (RouteConfig.routeType). */
    public byte requestType;

    public GameSettings() {
        this.limit = 300;
        this.paused = false;
        this.initialSet = new MapPlace((byte) 12);
        this.currentSet = this.initialSet;
        this.defaultSet = new MapPlace();
        this.startMark = new RecordState();
        this.startMark.stamp = System.currentTimeMillis();
        this.cacheMark = new RecordState();
        // verbose is fixed from Settings.avoidTolls once, at construction; later changes to that
        // setting do not reach it.
        if (Settings.avoidTolls) this.verbose = true;
        else this.verbose = false;
        this.stamp = new Expiry();
        this.bufferA = new PathState();
        this.bufferB = new PathState();
        this.startedAt = -1L;
        this.endedAt = -1L;
        this.engine = new DefaultEngine();
        this.holder = new DrivenRoadList();
        this.sink = new RenderState();
        this.enabled = true;
        this.ready = true;
        this.mode = 0;
        this.busy = false;
        // cacheMark begins as a copy of the shared route store mark, so fillWithin can use it at
        // once if that mark is recent.
        this.cacheMark.copyFrom(AppSettings.routeStore);
        this.state = 0;
        this.entries = new Vector();
        this.routeFlags = new Vector();
        // history holds at most 20 entries, and count starts at 0.
        this.history = new int[20];
        this.count = 0;
        this.createdAt = System.currentTimeMillis();
        this.label = null;
        this.tag = null;
        this.priority = 1;
        this.slots = null;
    }

    public final void reset(RecordState record) {
        // Below fixStreak 2 the record is only marked by clearing its flags.
        if (this.fixStreak >= 2) {
            // From fixStreak 2 upward the record is filled with a 10-second window for the cached
            // mark.
            this.fillWithin(record, 10);
        } else {
            record.flags = 0;
        }
    }

    /**
     * Starts from startMark, then switches to cacheMark only when the copied flags are not 1,
     * cacheMark has nonzero flags and its stamp lies within the last seconds; with seconds 10, a
     * cacheMark stamped 9,000 ms ago is used and one stamped 11,000 ms ago is not.
     */
    public void fillWithin(RecordState record, int seconds) {
        record.copyFrom(this.startMark);
        if (record.flags != 1 && this.cacheMark.flags != 0
                && this.cacheMark.stamp + seconds * 1000 >= System.currentTimeMillis()) {
            record.copyFrom(this.cacheMark);
        }
    }

    public final boolean isActive() {
        // Only states 1 and 2 count as active; the constructor starts at 0.
        return this.state == 1 || this.state == 2;
    }
}
