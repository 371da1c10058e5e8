/*
 * Runs the Subscription's own execute first, then activates navigator screen 1.
 */
package unnamed;

final class ShowAndResetAction extends Subscription {
    ShowAndResetAction(ListScreen target, StaticListsLoader network) {
        super(network);
    }

    public final void execute() {
        super.execute();
        BaseScreen4.navigator.activateScreen(1);
    }
}
