package unnamed;

final class RefreshAction2 implements Action {
	private final GameMidlet host;

	RefreshAction2(GameMidlet host) {
		this.host = host;
	}

	public final void execute() {
		GameMidlet host = this.host;
		host.setCurrentItem(null);
		this.host.close();
	}

}
