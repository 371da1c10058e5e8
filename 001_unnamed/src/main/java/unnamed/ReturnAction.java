/*
 * Clears the host's current item and refreshes the canvas without closing the host.
 */
package unnamed;

final class ReturnAction implements Action {
	private final MainController host;

	ReturnAction(MainController host) {
		this.host = host;
	}

	public final void execute() {
		MainController host = this.host;
		host.setCurrentItem(null);
		AppCanvas.refresh();
	}

}
