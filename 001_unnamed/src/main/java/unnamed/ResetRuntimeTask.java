package unnamed;

final class ResetRuntimeTask extends Subscription {
    ResetRuntimeTask(SaveScreen screen, Network network) {
        super(network);
    }

    public final void execute() {
        super.execute();
        BaseScreen4.navigator.activateScreen(6);
    }
}
