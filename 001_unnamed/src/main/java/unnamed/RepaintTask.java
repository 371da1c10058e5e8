package unnamed;

import java.util.TimerTask;

/**
 * Redraws the browser screen at a fixed rate while it is shown, so the page keeps up with images
 * and text that arrive while it loads.
 */
final class RepaintTask extends TimerTask {
    private final EditorScreen screen;

    RepaintTask(EditorScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.repaint();
    }
}
