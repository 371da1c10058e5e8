/*
 * Confirm action of the invalid e-mail address dialog: the screen where the address was typed is
 * entered again, so it can be corrected.
 */
package unnamed;

final class InvalidEmailAction implements Action {
    private final ScreenManager manager;

    InvalidEmailAction(ScreenManager manager) {
        this.manager = manager;
    }

    public final void execute() {
        manager.activateScreen(ScreenManager.getCurrentAction());
    }
}
