/*
 * Back action for the waiting dialog: unregisters the owner from its tracker, then calls the
 * owner's onBackPressed.
 */
package unnamed;

final class ReleaseThenBackHandler implements Action {
    private final GpsFixPrompt owner;
    
    ReleaseThenBackHandler(GpsFixPrompt owner) {
        this.owner = owner;
    }

    public final void execute() {
        GpsFixPrompt.releaseSession(this.owner);
        this.owner.onBackPressed();
    }
}
