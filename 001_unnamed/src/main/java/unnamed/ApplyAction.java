/*
 * Clears the host's current item, turns hints off in the host context only when the config item is
 * checked, then refreshes the canvas.
 */
package unnamed;

final class ApplyAction
implements Action {
	private final CheckItem config;
	private final MainController host;

	ApplyAction(MainController host, CheckItem config) {
		this.host = host;
		this.config = config;
	}

	public final void execute() {
        this.host.setCurrentItem(null);
        if (this.config.isChecked()) {
            this.host.context.setShowingHints(false);
        }
        AppCanvas.refresh();
	}
}
