/*
 * On start clears the app's dirty state, printing and swallowing any exception so the caller
 * continues; on stop calls hasItem(1).
 */
package unnamed;

final class MenuActionHandler implements Refreshable {
    private final GameController app;

    MenuActionHandler(GameController app) {
        this.app = app;
    }

    public final void onStart() {
        try {
            this.app.setDirty(false);
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

    public final void onStop() {
        this.app.hasItem(1);
    }
}
