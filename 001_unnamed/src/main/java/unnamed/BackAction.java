/*
 * Command whose execution asks the journey info screen manager to handle action 9.
 */
package unnamed;

final class BackAction extends ExecutableCommand {
	BackAction(JourneyInfoScreen screen, String label, int type, int priority) {
		super(label, 4, 1);
	}

	public final void execute() {
		JourneyInfoScreen.getScreenManager().handleAction(9, true);
	}
}
