/*
 * Dismiss action of the message-arrival dialog: the user stays where he is, and the next message
 * may be announced again.
 */
package unnamed;

final class ErrorDialogDismissAction implements Action {
    private final ScreenManager manager;

    ErrorDialogDismissAction(ScreenManager manager) {
        this.manager = manager;
    }

    public final void execute() {
        manager.errorShown = -1;
    }
}
