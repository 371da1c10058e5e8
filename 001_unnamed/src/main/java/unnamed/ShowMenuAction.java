package unnamed;

final class ShowMenuAction extends SessionScreen2 {
    private final GameScreen2 state;

    ShowMenuAction(GameScreen2 state, NavigationController controller, ScreenManager manager) {
        super(controller, manager);
        this.state = state;
    }

    public final void onOpened() {
        BaseScreen4.navigator.handleAction(24, true);
    }

    public final void onBackPressed() {
    }

    public final void onRetry() {
        GameScreen2 screen;
        (screen = state).pendingAction = 2;
    }
}
