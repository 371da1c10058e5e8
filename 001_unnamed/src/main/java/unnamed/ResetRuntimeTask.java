/*
 * Runs the inherited Subscription behaviour, then has the shared navigator activate screen 6.
 */
package unnamed;

final class ResetRuntimeTask extends Subscription {
    ResetRuntimeTask(SaveScreen screen, StaticListsLoader network) {
        super(network);
    }

    public final void execute() {
        super.execute();
        BaseScreen4.navigator.activateScreen(6);
    }
}
