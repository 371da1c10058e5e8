/*
 * When executed, runs the owning ListScreen's goBackAction.
 */
package unnamed;

final class ListBackAction extends ViewController {
    private final ListScreen owner;

    ListBackAction(ListScreen target) {
        this.owner = target;
    }

    public final void execute() {
        owner.goBackAction();
    }
}
