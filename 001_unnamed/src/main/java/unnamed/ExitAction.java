package unnamed;

final class ExitAction
implements Action {
	private final GameMidlet host;

	ExitAction(GameMidlet host) {
		this.host = host;
	}

	public final void execute() {
		this.host.close();
	}
}
