/*
 * Confirm action of the message-arrival dialog: the next message may be announced again, and the
 * inbox (screen 25) opens.
 */
package unnamed;

final class ErrorDialogConfirmAction implements Action {
    private final ScreenManager manager;

    ErrorDialogConfirmAction(ScreenManager manager) {
        this.manager = manager;
    }

    public final void execute() {
        manager.errorShown = -1;
        manager.handleAction(25, true);
    }
}
