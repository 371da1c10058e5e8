/*
 * Base for prioritised background jobs. run wraps execute with setup and teardown, records an
 * interruption as cancellation and any other exception in error, and always calls end and then
 * finish. cancel only has an effect while a thread is inside run, between begin and end.
 */
package unnamed;

import java.io.IOException;

public abstract class WorkerTask implements Runnable, Ranker {
    protected boolean cancelled = false;
    public final int priority;
    protected Exception error;
    private volatile Thread runner;
    protected String name;
    private static int nextId = 0;

    private static synchronized int nextId() {
        return ++nextId;
    }

    public WorkerTask(int priority) {
        this.priority = priority;
        nextId();
    }

    public void run() {
        try {
            begin();
            // sleep(0) throws if the thread was interrupted, which gives cancel a checkpoint
            // before and after execute.
            Thread.sleep(0L);
            execute();
            Thread.sleep(0L);
        } catch (InterruptedException ie) {
            this.cancelled = true;
        } catch (Exception e) {
            error = e;
        } finally {
            end();
            finish();
        }
    }

    public abstract void execute() throws IOException, InterruptedException, TaskException;

    /**
     * Positive when this task has the higher priority number; any other object scores 1.
     */
    public final int score(Object o) {
        if (o instanceof WorkerTask) {
            WorkerTask qt = (WorkerTask) o;
            return priority - qt.priority;
        } else {
            return 1;
        }
    }

    private synchronized void begin() {
        runner = Thread.currentThread();
        cancelled = false;
        error = null;
        notifyAll();
    }

    /**
     * sleep(0) here consumes an interrupt that arrived after execute and marks the task cancelled,
     * instead of leaving the thread interrupted.
     */
    private synchronized void end() {
        try {
            Thread.sleep(0L);
        } catch (InterruptedException ie) {
            cancelled = true;
            System.out.println("Phew... really bad timing for interruption!");
        }
        runner = null;
        notifyAll();
    }

    protected void finish() {
        if (cancelled) {
            return;
        }
        if (error != null) {
            return;
        }
    }

    public final synchronized void cancel() {
        if (runner != null) {
            cancelled = true;
            runner.interrupt();
        }
    }

    public final String getName() {
        return name;
    }

    public boolean canRunWith(WorkerTask task) {
        return false;
    }
}
