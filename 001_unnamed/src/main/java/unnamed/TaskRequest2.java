package unnamed;

public final class TaskRequest2 extends PositionSource {
	public final int getPriority() {
		return 1;
	}

	protected final PositionProvider createView() {
		return new LocationTracker(handler, null);
	}

	protected TaskRequest2(int ival, PositionTracker filter) {
		super(1, filter);
	}
}
