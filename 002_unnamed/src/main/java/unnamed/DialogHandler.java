/*
 * Picks what starts from server parameters: with parameter 13 present it is opened externally with
 * string 4; else with parameter 2 the controller from getGameScreen(100) starts; otherwise the one
 * from getGameScreen(211). Every branch calls hasItem(1) first; stopping calls hasItem(1) and then
 * navigate(0, false, false).
 */
package unnamed;

final class DialogHandler implements Refreshable {
    private final GameController app;

    DialogHandler(GameController app) {
        this.app = app;
    }

    public final void onStart() {
        if (ServerConfig.hasServerParam((short) 13)) {
            this.app.hasItem(1);
            app.midletHost.openExternal(ServerConfig.getServerParam((short) 13), StringTable.getString(4));
        } else if (ServerConfig.hasServerParam((short) 2)) {
            this.app.hasItem(1);
            NavController navController = (NavController) this.app.getGameScreen(100);
            navController.start();
        } else {
            this.app.hasItem(1);
            SyncController syncController = (SyncController) this.app.getGameScreen(211);
            syncController.start();
        }
    }

    public final void onStop() {
        this.app.hasItem(1);
        this.app.navigate(0, false, false);
    }
}
