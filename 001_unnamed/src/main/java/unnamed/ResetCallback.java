/*
 * Action that resets the owner's errorShown to -1, then calls handleAction(25, true).
 */
package unnamed;

final class ResetCallback implements Action {
	private final ScreenManager owner;

	ResetCallback(ScreenManager owner) {
		this.owner = owner;
	}

	public final void execute() {
		this.owner.errorShown = -1;
		this.owner.handleAction(25, true);
	}
}
