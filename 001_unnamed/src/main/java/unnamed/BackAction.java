package unnamed;

final class BackAction extends CommandItem2 {
	BackAction(JourneyInfoScreen screen, String label, int type, int priority) {
		super(label, 4, 1);
	}

	public final void execute() {
		JourneyInfoScreen.getScreenManager().handleAction(9, true);
	}
}
