/*
 * Confirm action: runs the owner's onRetry, then asks the owner's host to handle action 35 with
 * true.
 */
package unnamed;

final class ConfirmSendHandler implements Action {
    private final GpsFixPrompt owner;
    
    ConfirmSendHandler(GpsFixPrompt owner) {
        this.owner = owner;
    }

    public final void execute() {
        this.owner.onRetry();
        this.owner.host.handleAction(35, true);
    }
}
