/*
 * Binds one soft key bar to one command item. execute checks selectability on every run, so a
 * selectable item is left alone and nothing is repainted.
 */
package unnamed;

/**
 * Hides the task, if it is not selectable, and repaints the soft key bar's canvas.
 */
final class RepaintAction implements Action {

    private final SoftKeyItem task;
    private final SoftKeyBar owner;

    RepaintAction(SoftKeyBar owner, SoftKeyItem task) {
        this.owner = owner;
        this.task = task;
    }

    public final void execute() {
        if (!task.isSelectable()) {
            task.onHide();
            SoftKeyBar.canvasOf(owner).repaint();
        }
    }
}
