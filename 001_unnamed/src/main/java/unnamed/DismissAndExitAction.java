package unnamed;

final class DismissAndExitAction implements Action {
	private final GameMidlet host;

	DismissAndExitAction(GameMidlet host) {
		this.host = host;
	}

	public final void execute() {
		GameMidlet host = this.host;
		host.setCurrentItem(null);
		this.host.close();
	}

}
