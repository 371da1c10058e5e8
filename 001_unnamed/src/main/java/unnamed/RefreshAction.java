package unnamed;

final class RefreshAction extends ViewController {
    private final ListScreen owner;

    RefreshAction(ListScreen target) {
        this.owner = target;
    }

    public final void execute() {
        owner.goBackAction();
    }
}
