package unnamed;

final class PlayerStopListener implements Action {
	private final MediaPlayer player;

	PlayerStopListener(MediaPlayer player) {
		this.player = player;
	}

	public final void execute() {
		this.player.stopPlayback();
		BaseScreen4.navigator.handleAction(24, false);
	}
}
