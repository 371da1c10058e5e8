/*
 * Timer task that, on every run, passes its fixed soft key bar to SoftKeyBar.showMenuOf.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Timer task that lets the soft key bar show its menu.
 */
final class RefreshTask2 extends TimerTask {

    private final SoftKeyBar softbar;

    RefreshTask2(SoftKeyBar softbar) {
        this.softbar = softbar;
    }

    public final void run() {
        SoftKeyBar.showMenuOf(softbar);
    }
}
