package unnamed;

final class ShowAndResetAction extends Subscription {
    ShowAndResetAction(ListScreen target, Network network) {
        super(network);
    }

    public final void execute() {
        super.execute();
        BaseScreen4.navigator.activateScreen(1);
    }
}
