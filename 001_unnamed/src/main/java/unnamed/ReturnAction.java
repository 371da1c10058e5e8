package unnamed;

final class ReturnAction implements Action {
	private final GameMidlet host;

	ReturnAction(GameMidlet host) {
		this.host = host;
	}

	public final void execute() {
		GameMidlet host = this.host;
		host.setCurrentItem(null);
		AppCanvas.refresh();
	}

}
