package unnamed;

final class ResetTask extends SessionScreen2 {
    private final GameScreen2 host2;

    ResetTask(final GameScreen2 host,
              final NavigationController continuePendingMenu,
              final ScreenManager screenManager) {
        super(continuePendingMenu, screenManager);
        this.host2 = host;
    }

    public final void onOpened() {
        GameScreen2.showHighScores();
    }

    public final void onBackPressed() {
        GameScreen2.showHighScores();
    }

    public final void onRetry() {
        host2.pendingAction = 1;
    }
}
