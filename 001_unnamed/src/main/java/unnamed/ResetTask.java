package unnamed;

final class ResetTask extends GpsFixPrompt {
    private final HomeScreenBase host2;

    ResetTask(final HomeScreenBase host,
              final NavigationController continuePendingMenu,
              final ScreenManager screenManager) {
        super(continuePendingMenu, screenManager);
        this.host2 = host;
    }

    public final void onOpened() {
        HomeScreenBase.showMyPositionScreen();
    }

    public final void onBackPressed() {
        HomeScreenBase.showMyPositionScreen();
    }

    public final void onRetry() {
        host2.pendingAction = 1;
    }
}
