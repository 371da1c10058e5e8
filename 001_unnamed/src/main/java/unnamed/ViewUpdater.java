/*
 * Position task that, after the base refresh, reads the inherited x, y and level, asks its
 * MapController to create a request for that position, stores it as the controller's pending
 * request and calls showRoute.
 */
package unnamed;

final class ViewUpdater
		extends PositionTask {
	private final MapController owner;

	ViewUpdater(MapController paramMapController,
			PositionTracker paramTracker) {
		super(paramTracker);
		owner = paramMapController;

	}

	public final void refresh() {
		super.refresh();
		MapController localManager = owner;
		MapController localManager2 = owner;
		int i = x;
		int j = y;
		short s = level;

		Object localObject = localManager2.createRequest(i, j, s);

		localManager.pendingRequest = ((RecordEntry) localObject);
		owner.showRoute();
	}
}
