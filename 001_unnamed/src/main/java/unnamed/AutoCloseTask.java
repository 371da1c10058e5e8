package unnamed;

import java.util.TimerTask;

/**
 * Collapses the soft key bar again when it has been left open for the delay given to the timer.
 */
final class AutoCloseTask extends TimerTask {
    private final SoftKeyBar bar;

    AutoCloseTask(SoftKeyBar bar) {
        this.bar = bar;
    }

    public final void run() {
        SoftKeyBar.showMenuOf(bar);
    }
}
