package unnamed;

/**
 * Action of the dialog that tells the server locator has changed: hands over to the page's
 * ActionHandler, which starts the activation process again.
 */
final class ForwardingAction implements Action {
    private final ActionHandler handler;

    ForwardingAction(ActionHandler handler) {
        this.handler = handler;
    }

    public final void execute() {
        handler.resetAndReturn();
    }
}
