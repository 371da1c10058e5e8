/*
 * Clears the host's current item, then closes the host; no canvas refresh follows.
 */
package unnamed;

final class DismissAndExitAction implements Action {
	private final MainController host;

	DismissAndExitAction(MainController host) {
		this.host = host;
	}

	public final void execute() {
		MainController host = this.host;
		host.setCurrentItem(null);
		this.host.close();
	}

}
