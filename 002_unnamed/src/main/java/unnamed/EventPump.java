/*
 * Single background thread that runs a time-ordered queue of ListNodes. The static schedule
 * methods insert nodes, and each due node is removed and handed to its listener's validate, which
 * decides whether the node is inserted again or dropped. start must run first, because with no
 * instance the schedule methods return null. shutdown stops the loop, empties the queue, wakes the
 * thread and waits for it to end.
 */
package unnamed;

public final class EventPump extends Thread {
    private static int idCounter = 0;
    private static EventPump instance;
    private TimedQueue queue;
    private boolean running = true;
    private Object lock;

    /**
     * Reuses node when one is given, otherwise makes one with a fresh negative id (-1, then -2,
     * and so on). A count below 5 is raised to 5, so 3 becomes 5.
     */
    public static final ListNode scheduleExisting(ListNode node, ParamChecker listener, int count) {
        if (instance == null) {
            return null;
        } else {
            if (node == null) {
                node = new ListNode(--idCounter);
            }

            node.listener = listener;
            node.count = count < 5 ? 5 : count;
            instance.queue.insert(node, true);
            return node;
        }
    }

    public static final ListNode scheduleNew(int id, ParamChecker listener, int count) {
        ListNode node = null;
        if (instance != null) {
            node = new ListNode(id);
            node.listener = listener;
            node.count = count < 5 ? 5 : count;
            instance.queue.insert(node, true);
        }

        return node;
    }

    /**
     * Only a node whose next link is set is removed; its dirty flag is then cleared.
     */
    public static final void cancel(ListNode node) {
        if (instance != null && node != null && node.next != null) {
            instance.queue.remove(node, true);
            node.dirty = false;
        }

    }

    public static final void start(int unused) {
        if (instance == null) {
            instance = new EventPump();
            instance.setPriority(7);
            instance.start();
        }

    }

    public static final boolean shutdown() {
        if (instance != null && instance.isAlive()) {
            instance.running = false;
            // drop pending nodes and wake the worker thread
            TimedQueue pending = instance.queue;
            synchronized (pending.lock) {
                pending.head = null;
                pending.lock.notifyAll();
            }
            // Joining from the owner thread itself would wait forever, so that case skips the
            // join.
            if (pending.owner != Thread.currentThread()) {
                try {
                    pending.owner.join();
                } catch (Exception e) {
                }
            }
            instance = null;
            return true;
        } else {
            return false;
        }
    }

    private EventPump() {
        lock = new Object();
        queue = new TimedQueue(this, lock);
        running = true;
    }

    public final void run() {
        do {
            if (!running) {
                synchronized (lock) {
                    lock.notifyAll();
                    return;
                }
            }

            try {
                long time = System.currentTimeMillis();
                ListNode head = queue.awaitHead(time);
                if (head == null) {
                    continue;
                }

                // A head due more than 1 ms later stays queued, and the loop goes round again.
                long delay = head.timestamp - time;
                if (delay > 1L) {
                    continue;
                }

                if (running) {
                    queue.remove(head, false);
                    // validate(value) returning true puts the node back in the queue. Returning
                    // false clears dirty, and the node is not run again.
                    if (head.listener.validate(head.value)) {
                        queue.insert(head, false);
                    } else {
                        head.dirty = false;
                    }
                }

            } catch (Throwable e) {
            }
        } while (true);
    }
}
