package unnamed;

public final class ActionSender extends ActionRunner
		implements Refreshable4 {
	private boolean wasEnabled;
	private RouteState settings;

	public ActionSender(AppContext paramContext,
			RouteState paramState) {
		super(paramContext);

		wasEnabled = false;
		settings = paramState;

	}

	public final void refresh() {
		try {
			ActionSender localSender = this;

			/* When the state has just become enabled, send an action of type 2 */
			if (settings.enabled && !localSender.wasEnabled) {
				localSender.output
						.send(localSender
								.execute(2, null, 0, null, 0, 0));
			}

			localSender.wasEnabled = settings.enabled;

			return;
		} catch (Exception localException) {
		}
	}
}
