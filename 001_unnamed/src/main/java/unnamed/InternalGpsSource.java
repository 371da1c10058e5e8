package unnamed;

public final class InternalGpsSource extends PositionSource {
	public final int getPriority() {
		return 1;
	}

	protected final PositionProvider createView() {
		return new LocationTracker(handler, null);
	}

	protected InternalGpsSource(int ival, PositionTracker filter) {
		super(1, filter);
	}
}
