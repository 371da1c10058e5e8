package unnamed;

/*
 * Dialog action that takes the tracker's current fix when it runs: refresh() copies the position
 * (x = latitude, y = longitude, raw MC2 units) and the tracker state into x, y and level, for a
 * subclass to use after calling super.refresh().
 */
abstract class PositionTask implements Action {

    protected final PositionTracker tracker;
    protected int x;
    protected int y;
    protected short level;

    PositionTask(PositionTracker tracker) {
        this.tracker = tracker;
    }

    public final void execute() {
        this.refresh();
    }

    public void refresh() {
        synchronized (this.tracker) {
            this.x = this.tracker.getLatRaw();
            this.y = this.tracker.getLonRaw();
            this.level = this.tracker.getState();
        }
    }
}
