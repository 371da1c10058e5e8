/*
 * Bounded producer–consumer queue of messages, run by one worker thread. enqueue adds a message
 * and wakes the worker. run blocks in dequeue and executes each message, then releases it back to
 * its pool. drain releases everything still queued. The paused flag is read once from the
 * controller at construction, while stopped can be changed later through setStopped.
 */
package unnamed;

public final class MessageQueue implements Context, Runnable {

    private final NavigationController app;
    private TaskQueue queue;
    private boolean paused;
    private boolean stopped;

    public MessageQueue(NavigationController controller) {
        paused = false;
        stopped = false;
        app = controller;
        queue = new TaskQueue(new QueueOrder());
        paused = app.isPaused();
    }

    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public final synchronized void enqueue(Selectable message) {
        // At most 10 messages wait at a time. Null messages and messages that arrive when the
        // queue is full are ignored without notice.
        if (message != null && queue.size() < 10) {
            queue.enqueue(message);
            notify();
        }
    }

    private synchronized QueuedMessage dequeue() {
        // The loop rechecks emptiness after each wake-up, so spurious wake-ups are harmless.
        // Interrupts are swallowed and waiting continues.
        while (queue.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException interruptedexception) {
            }
        }
        return (QueuedMessage) queue.dequeue();
    }


    public final synchronized void drain() {
        while (!queue.isEmpty()) {
            QueuedMessage message = (QueuedMessage) queue.dequeue();
            message.release();
        }
    }

    /** Task loop implementation */
    public final void run() {
        // This loop never returns, so the thread running it lives as long as the process. A
        // message is executed and released only when it is non-null and the queue is neither
        // paused nor stopped.
        while (true) {
            QueuedMessage message = dequeue();
            if (message != null && !paused && !stopped) {
                message.execute();
                message.release();
            }
        }
    }

    public final Selectable createMessage(StringList values) {
        return QueuedMessage.obtain(values);
    }

    /**
     * Processing here only returns the message to its pool and reports success.
     */
    public final boolean process(Selectable message) {
        QueuedMessage msg = (QueuedMessage) message;
        msg.release();
        return true;
    }
}
