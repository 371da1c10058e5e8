/*
 * Confirm action of the invalid phone number dialog: the screen where the number was typed is
 * entered again, so it can be corrected.
 */
package unnamed;

final class InvalidPhoneAction implements Action {
    private final ScreenManager manager;

    InvalidPhoneAction(ScreenManager manager) {
        this.manager = manager;
    }

    public final void execute() {
        manager.activateScreen(ScreenManager.getCurrentAction());
    }
}
