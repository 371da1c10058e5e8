package unnamed;

/**
 * Runs a traffic update of the followed route on a worker thread instead of the route follower's
 * own thread (Positioning.postUpdate).
 */
final class DeferredAction implements Runnable {
    private final Positioning positioning;

    DeferredAction(Positioning positioning) {
        this.positioning = positioning;
    }

    public final void run() {
        this.positioning.notifyEvent("traffic_info_update");
    }
}
