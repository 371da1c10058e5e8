package unnamed;

final class DialogHandler implements Refreshable {
    private final GameController app;

    DialogHandler(GameController app) {
        this.app = app;
    }

    /**
     * Server parameters are checked in order: 13 opens an external target, 2 starts navigation,
     * and otherwise sync starts; every branch dismisses first.
     */
    public final void onStart() {
        if (ServerConfig.hasServerParam((short) 13)) {
            this.app.dismiss(1);
            app.midletHost.openExternal(ServerConfig.getServerParam((short) 13), StringTable.getString(4));
        } else if (ServerConfig.hasServerParam((short) 2)) {
            this.app.dismiss(1);
            NavController navController = (NavController) this.app.getScreen(100);
            navController.start();
        } else {
            this.app.dismiss(1);
            SyncController syncController = (SyncController) this.app.getScreen(211);
            syncController.start();
        }
    }

    public final void onStop() {
        this.app.dismiss(1);
        this.app.navigateTo(0, false, false);
    }
}
