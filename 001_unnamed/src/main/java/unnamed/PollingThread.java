/*
 * Calls the owner's runLoop repeatedly, checking FrameScheduler.isRunning before each pass.
 */
package unnamed;

final class PollingThread extends Thread {
    private final FrameScheduler owner;

    PollingThread(FrameScheduler owner) {
        this.owner = owner;
    }

    public final void run() {
        while (FrameScheduler.isRunning(owner)) {
            owner.runLoop();
        }
    }
}
