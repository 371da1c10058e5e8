/*
 * Success action for the waiting dialog: unregisters the owner from its tracker, then calls the
 * owner's onOpened.
 */
package unnamed;

final class ReleaseThenRetryHandler implements Action {
    private final GpsFixPrompt owner;
    
    ReleaseThenRetryHandler(GpsFixPrompt owner) {
        this.owner = owner;
    }
    
    public final void execute() {
        GpsFixPrompt.releaseSession(this.owner);
        this.owner.onOpened();
    }
}
