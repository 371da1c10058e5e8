package unnamed;

final class StateDispatcher implements Action {
	private final ActionRequest event;

	StateDispatcher(ActionRequest event) {
		this.event=event;
	}

	public final void execute() {
		if(event.sourceType==7) {
			if(BaseScreen4.context.isBusy()) {
				BaseScreen4.context.setStatus(0);
			}
			BaseScreen4.context.getEditor().finish(0);
		}
		else if(BaseScreen4.context.getState()==3) {
			BaseScreen4.context.getEditor().cancel();
		}
		if(event.sourceType==1) {
			if(BaseScreen4.navigator.getCurrentScreen()==24) {
				BaseScreen4.navigator.show(BaseScreen4.navigator.getPrevious(24),false);
				return;
			}
			BaseScreen4.navigator.show(27,false);
			return;
		}
		if(event.sourceType==9) {
			BaseScreen4.context.resetSession(null, null, null, null, false);
			BaseScreen4.settings.clear();
			BaseScreen4.navigator.goBack();
			return;
		}
		if(event.sourceType!=7) {
			BaseScreen4.navigator.goBack();
		}
	}
}
