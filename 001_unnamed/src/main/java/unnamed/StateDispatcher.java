/*
 * Action that runs after an activation retry state. State 7 resets the route state if the context
 * is busy and zeroes the route timer zoom; otherwise the timer is restored in context state 3.
 * State 1 returns to a previous screen, state 9 resets the session and user data, and every state
 * except 7 ends by moving to an action.
 */
package unnamed;

final class StateDispatcher implements Action {
	private final ActivationController event;

	StateDispatcher(ActivationController event) {
		this.event=event;
	}

	public final void execute() {
		if(event.retryState==7) {
			if(BaseScreen4.context.isBusy()) {
				BaseScreen4.context.setRouteState(0);
			}
			BaseScreen4.context.getRouteTimer().setZoomLevel(0);
		}
		else if(BaseScreen4.context.getState()==3) {
			BaseScreen4.context.getRouteTimer().restoreState();
		}
		if(event.retryState==1) {
			// In mode 26 it returns to the previous entry for 24; otherwise it runs action 27.
			if(BaseScreen4.context.getMode()==26) {
				BaseScreen4.navigator.handleAction(BaseScreen4.navigator.getPreviousEntry(24),false);
				return;
			}
			BaseScreen4.navigator.handleAction(27,false);
			return;
		}
		if(event.retryState==9) {
			BaseScreen4.context.resetSession(null, null, null, null, false);
			BaseScreen4.settings.clearUserData();
			BaseScreen4.navigator.handleAction(BaseScreen4.navigator.nextAction(), true);
			return;
		}
		if(event.retryState!=7) {
			BaseScreen4.navigator.handleAction(BaseScreen4.navigator.nextAction(), true);
		}
	}
}
