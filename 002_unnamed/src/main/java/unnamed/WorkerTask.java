package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Keeps the display backlight on while guidance runs: flashes the backlight every few seconds
 * until stopped is set.
 */
public final class WorkerTask implements Runnable {
    public boolean stopped;
    public Thread thread;
    private final BaseMidlet midlet;

    public WorkerTask(BaseMidlet midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        Display display = Display.getDisplay(midlet);
        while (!stopped) {
            display.flashBacklight(10000);
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
            }
        }
        display.flashBacklight(0);
    }
}
