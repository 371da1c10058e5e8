package unnamed;

final class PlayerStopListener implements Action {
	private final MediaPlayer player;

	PlayerStopListener(MediaPlayer player) {
		this.player = player;
	}

	public final void execute() {
		this.player.stopPlayback();
		MediaPlayer.getInstance().play(24, false);
	}
}
