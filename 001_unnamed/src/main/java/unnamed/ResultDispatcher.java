package unnamed;

final class ResultDispatcher implements Action {
	private final ActionRequest action;

	ResultDispatcher(ActionRequest action) {
		this.action=action;
	}

	public final void execute() {
		if(BaseScreen4.context.getState()==3) {
			BaseScreen4.context.getEditor().cancel();
		}
		switch(this.action.actionType) {
			case 6: {
				BaseScreen4.context.getHistory().clear();
			}
			// falls through to reopen the current screen
			case 1: 
			case 8: {
				BaseScreen4.navigator.show(BaseScreen4.navigator.getCurrentScreen(),false);
				break;
			}
			default: {
				BaseScreen4.navigator.goBack();
				break;
			}
		}
	}
}
