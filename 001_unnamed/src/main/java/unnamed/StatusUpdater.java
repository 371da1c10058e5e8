/*
 * Turns a route state's finished flag into a one-time event: when the flag is on but was off at
 * the previous refresh, an item is built with execute(4, ...) and enqueued on output.
 */
package unnamed;

public final class StatusUpdater extends ActionRunner implements ProgressListener {
    private boolean lastDone;
    private RouteState source;

    public StatusUpdater(Context context, RouteState routeState) {
        super(context);
        this.lastDone = false;
        this.source = routeState;
    }

    // Sends an item once each time the source's done flag turns on
    public final void refresh() {
        try {
            StatusUpdater updater = this;
            if (source.finished && !updater.lastDone) {
                Selectable item = updater.execute(4, null, 0, null, 0, 0);
                updater.output.enqueue(item);
            }
            // Taken after sending, so the flag must turn off and on again to send another item.
            updater.lastDone = updater.source.finished;
        } catch (Exception e) {
        }
    }
}
