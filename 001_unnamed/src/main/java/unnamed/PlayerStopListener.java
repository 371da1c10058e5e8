package unnamed;

final class PlayerStopListener implements Action {
	private final SendWizardScreen player;

	PlayerStopListener(SendWizardScreen player) {
		this.player = player;
	}

	public final void execute() {
		this.player.stopPlayback();
		BaseScreen4.navigator.handleAction(24, false);
	}
}
