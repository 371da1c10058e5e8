/*
 * Worker loop that takes tasks from its scheduler until stopRequested is set, which is checked
 * only between tasks. Throwables are printed so the thread survives, the priority is reset to 5
 * after each task, and the task is removed; on exit the thread reports its index.
 */
package unnamed;

final class WorkerThread extends Thread {
    private final WorkScheduler queue;
    private final int index;
    volatile boolean stopRequested;

    WorkerThread(WorkScheduler scheduler, int index) {
        this.index = index;
        this.queue = scheduler;
    }

    public final void run() {
        WorkerThread v = this;
        WorkScheduler q = v.queue;
        int idx = v.index;

        while (!v.stopRequested) {
            PrioritizedTask t = q.take();

            if (t != null) {
                try {
                    t.run();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                v.setPriority(5);
                q.removeTask(t);
            }
            Thread.yield();
        }
        q.workerExited(idx);
    }
}
