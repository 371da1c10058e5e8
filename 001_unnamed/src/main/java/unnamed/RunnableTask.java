/*
 * Wraps a Runnable with a fixed priority so it can go into a PrioritizedTask queue. run and
 * toString both hand off to the wrapped Runnable.
 */
package unnamed;

final class RunnableTask implements PrioritizedTask {

    RunnableTask(Runnable runnable, int i) {
        task = runnable;
        priority = i;
    }

    public final int getPriority() {
        return priority;
    }

    public final void run() {
        task.run();
    }

    public final String toString() {
        return task.toString();
    }

    private int priority;
    private Runnable task;
}
