/*
 * Resets the screen manager's current index to -1, then calls handleAction(0, false) on it.
 */
package unnamed;

final class ResetAdapter implements Action {

	private final ScreenManager reference;

	ResetAdapter(final ScreenManager reference) {
		this.reference = reference;
	}

	@Override
	public final void execute() {
		this.reference.currentIndex = -1;
		this.reference.handleAction(0, false);
	}

}
