package unnamed;

final class CallbackTask extends GpsFixPrompt {
    private final SearchFormBase owner;

    CallbackTask(final SearchFormBase owner,
            final NavigationController continuePendingMenu,
            final ScreenManager screenManager) {
        super(continuePendingMenu, screenManager);
        this.owner = owner;
    }

    public final void onOpened() {
        owner.verifyAccess();
    }

    public final void onBackPressed() {}

    public final void onRetry() {}
}
