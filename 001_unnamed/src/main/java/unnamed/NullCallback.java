package unnamed;

/**
 * Action that does nothing.
 */
final class NullCallback implements Action {

    NullCallback(SendWizardScreen player) {
    }

    public final void execute() {
    }
}
