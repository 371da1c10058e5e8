package unnamed;

/*
 * Background thread that refreshes the info screen currently shown (turn list, trip computer,
 * position screen, ...): about once a second it calls update() on its target. A screen makes
 * itself the target when it is entered and clears the target (null) when it is left.
 */
public final class NavUpdater extends Thread {

    private PeriodicUpdatable target;

    public NavUpdater() {
        this.setPriority(Thread.MIN_PRIORITY);
    }

    public final synchronized void setTarget(PeriodicUpdatable target) {
        this.target = target;
        this.notifyAll();
    }

    public final void run() {
        while (true) {
            PeriodicUpdatable current;
            synchronized (this) {
                while (this.target == null) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                current = this.target;
            }
            try {
                current.update();
            } catch (Exception e) {
            }
            synchronized (this) {
                try {
                    this.wait(1000L);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
