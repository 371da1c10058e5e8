package unnamed;

/**
 * Action that does nothing.
 */
final class NullCallback implements Action {

    NullCallback(SendWizardScreen screen) {
    }

    public final void execute() {
    }
}
