/*
 * Shuts the app down on its own thread: after short pauses it releases resources and cancels the
 * given timer node, then calls validate(-99) and asks the host to shut down. Exceptions are
 * swallowed in both stages, and a failure in the first does not stop the second.
 */
package unnamed;

final class StartupThread extends Thread {
    private final ListNode settings;
    private final GameController app;

    StartupThread(GameController app, ListNode settings) {
        this.app = app;
        this.settings = settings;
    }

    public final void run() {
        try {
            StartupThread.sleep(20L);
            this.app.releaseResources();
            EventPump.cancel(this.settings);
            StartupThread.sleep(20L);
        } catch (Exception exception) {
        }
        try {
            this.app.validate(-99);
            this.app.midletHost.shutdown();
        } catch (Exception exception) {
            return;
        }
    }
}
