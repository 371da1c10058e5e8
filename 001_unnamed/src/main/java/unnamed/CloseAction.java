/*
 * An Action that calls onCancel on the task given at construction.
 */
package unnamed;

final class CloseAction implements Action {
    private final AbstractNameTask task;

    CloseAction(AbstractNameTask state) {
        task = state;
    }

    public final void execute() {
        task.onCancel();
    }
}
