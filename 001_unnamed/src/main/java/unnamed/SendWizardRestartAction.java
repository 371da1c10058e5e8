package unnamed;

final class SendWizardRestartAction implements Action {
	private final SendWizardScreen player;

	SendWizardRestartAction(SendWizardScreen player) {
		this.player = player;
	}

	public final void execute() {
		this.player.resetWizard();
		BaseScreen4.navigator.handleAction(24, false);
	}
}
