/*
 * Resets the wizard screen, then hands action 24 with false to the shared navigator.
 */
package unnamed;

final class SendWizardRestartAction implements Action {
	private final SendWizardScreen wizardScreen;

	SendWizardRestartAction(SendWizardScreen screen) {
		this.wizardScreen = screen;
	}

	public final void execute() {
		this.wizardScreen.resetWizard();
		BaseScreen4.navigator.handleAction(24, false);
	}
}
