/*
 * Reactions to a GPS fix prompt: opening makes the navigator handle action 24 with true, back does
 * nothing, and retry sets the home screen's pendingAction to 2.
 */
package unnamed;

final class ShowMenuAction extends GpsFixPrompt {
    private final HomeScreenBase state;

    ShowMenuAction(HomeScreenBase state, NavigationController controller, ScreenManager manager) {
        super(controller, manager);
        this.state = state;
    }

    public final void onOpened() {
        BaseScreen4.navigator.handleAction(24, true);
    }

    public final void onBackPressed() {
    }

    public final void onRetry() {
        HomeScreenBase screen;
        (screen = state).pendingAction = 2;
    }
}
