/*
 * Timer task that, while a page navigator exists and reports busy, steps the editor screen's
 * ellipsis counter and asks for a repaint.
 */
package unnamed;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {

        private final EditorScreen owner;

        AnimationTask(EditorScreen owner) {
                this.owner = owner;
        }

        public final void run() {
                PageNavigator manager = PageNavigator.getInstance();
                if (manager != null && manager.isBusy()) {
                        EditorScreen screen = owner;
                        // Counts 0, 1, 2, 3 and wraps, so a value of 3 goes back to 0.
                        screen.ellipsisLength = (screen.ellipsisLength + 1) % 4;
                        FormItemList.requestRepaint();
                }
        }
}
