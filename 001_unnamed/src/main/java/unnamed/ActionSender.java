/*
 * Polled runner that watches the offTrack flag of a shared RouteState and queues one action of
 * type 2 on its output each time the flag turns from false to true.
 */
package unnamed;

public final class ActionSender extends ActionRunner
		implements ProgressListener {
	private boolean wasEnabled;
	private RouteState settings;

	public ActionSender(Context paramContext,
			RouteState paramState) {
		super(paramContext);

		wasEnabled = false;
		settings = paramState;

	}

	public final void refresh() {
		try {
			ActionSender localSender = this;

			/* When the state has just become enabled, send an action of type 2 */
			if (settings.offTrack && !localSender.wasEnabled) {
				localSender.output
						.enqueue(localSender
								.execute(2, null, 0, null, 0, 0));
			}

			// Keeping the last value makes the send edge-triggered. Any exception raised during
			// refresh is swallowed.
			localSender.wasEnabled = settings.offTrack;

			return;
		} catch (Exception localException) {
		}
	}
}
