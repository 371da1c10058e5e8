/*
 * Action that only closes the host, leaving its current item unchanged.
 */
package unnamed;

final class ExitAction
implements Action {
	private final MainController host;

	ExitAction(MainController host) {
		this.host = host;
	}

	public final void execute() {
		this.host.close();
	}
}
