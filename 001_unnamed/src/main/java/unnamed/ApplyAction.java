package unnamed;

final class ApplyAction
implements Action {
	private final CheckItem config;
	private final GameMidlet host;

	ApplyAction(GameMidlet host, CheckItem config) {
		this.host = host;
		this.config = config;
	}

	public final void execute() {
        this.host.setCurrentItem(this.host.createItem(false));
        if (this.config.isChecked()) {
            this.host.controller.applyChanges();
        }
        this.host.controller.getMainScreen().show();
	}
}
