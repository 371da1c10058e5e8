package unnamed;

/*
 * Idle watchdog of the map screen. start arms a WatchDogTask that calls the target's onBegin when
 * the time runs out (the map screen then shows its pending route dialog); setTarget(null) disarms
 * it, and the cancelled task calls the target's onEnd. Only one watchdog is armed at a time.
 */
final class IdleTimer {

    private WatchDogTask task;
    private int timeoutMillis;

    final synchronized void start(Lifecycle target, int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        this.setTarget(target);
    }

    /* Cancels the armed watchdog; a non-null target is armed anew with the last timeout. */
    final synchronized void setTarget(Lifecycle target) {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        if (target != null) {
            this.task = new WatchDogTask(target, this.timeoutMillis);
            TaskScheduler.getInstance().schedule(this.task);
        }
    }
}
