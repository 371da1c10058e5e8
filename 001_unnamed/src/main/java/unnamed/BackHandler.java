/*
 * Action that forwards execution straight to its owning prompt's onBackPressed callback.
 */
package unnamed;

final class BackHandler implements Action {
    private final GpsFixPrompt owner;
    
    BackHandler(GpsFixPrompt owner) {
        this.owner = owner;
    }

    public final void execute() {
        this.owner.onBackPressed();
    }
}
