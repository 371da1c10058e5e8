/*
 * Action that runs after an activation result. It first restores the route timer in context state
 * 3, then navigates by error code. Code 6 also clears the favourites. Codes 6, 1 and 8 reopen the
 * current screen, and every other code moves on to the next action.
 */
package unnamed;

final class ResultDispatcher implements Action {
	private final ActivationController action;

	ResultDispatcher(ActivationController action) {
		this.action=action;
	}

	public final void execute() {
		if(BaseScreen4.context.getState()==3) {
			BaseScreen4.context.getRouteTimer().restoreState();
		}
		switch(this.action.errorCode) {
			case 6: {
				BaseScreen4.context.getFavoriteList().clear();
			}
			// falls through to reopen the current screen
			case 1: 
			case 8: {
				BaseScreen4.navigator.handleAction(ScreenManager.getCurrentAction(),false);
				break;
			}
			default: {
				BaseScreen4.navigator.handleAction(BaseScreen4.navigator.nextAction(), true);
				break;
			}
		}
	}
}
