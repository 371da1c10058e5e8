package unnamed;

import java.io.IOException;

/**
 * Background step queued when a route request (ServiceMessage 11: reroute off track or traffic
 * update) has been answered (kind 2): it fetches the binary route (navigatorroute.bin) of the
 * answered route and then lets the route timer take it over, which restarts the guidance on it.
 */
final class AlertInfo extends WorkerTask {
    private final int kind;
    private final Object payload;

    AlertInfo(int kind, int priority, String name, Object payload) {
        super(priority);
        this.kind = kind;
        this.name = name;
        this.payload = payload;
    }

    /** A step without a payload, only named (shown as the queue's current task). */
    AlertInfo(int kind, int priority, String name) {
        this(kind, priority, name, null);
    }

    public final void execute() throws IOException, InterruptedException, TaskException {
        if (this.kind != 2 || !(this.payload instanceof NavRoute)) {
            return;
        }
        NavRoute route = (NavRoute) this.payload;
        NavigationController app = NavigationController.getInstance();
        if (app.getServiceClient().sendRouteRequest(route)) {
            app.getVoiceDataStore().submitWithPriority(new DeferredShowTask(this, route), 0);
        }
    }
}
