/*
 * Schedules ListNode entries by due time in a circular doubly linked list whose head is the
 * earliest. insert stamps a node due count milliseconds from now and places it after every node
 * due at the same time or earlier; remove unlinks it; awaitHead blocks on the shared lock until a
 * node exists or the head falls due. Every list change synchronizes on the lock passed in, and
 * waiters are notified on that same lock.
 */
package unnamed;

final class TimedQueue {

    ListNode head;
    final EventPump owner;
    Object lock;

    TimedQueue(EventPump owner, Object lock) {
        this.owner = owner;
        this.head = null;
        this.lock = lock;
    }

    // Keeps the nodes in a circular list ordered by due time; returns the earliest due time.
    final long insert(ListNode node, boolean notify) {
        if (node == null) return 0L;
        // A node that is already linked is removed first, so it cannot appear twice.
        if (node.next != null) this.remove(node, false);
        node.timestamp = System.currentTimeMillis() + node.count;

        synchronized (this.lock) {
            if (this.head == null) {
                node.next = node;
                node.previous = node;
                this.head = node;
            } else {
                ListNode cursor = this.head;
                int front = 0;

                // front counts the nodes passed; if it stays 0 the node goes before the old head
                // and becomes the new head, and wrapping back to head places it at the tail. With
                // nodes due at 100 and 200, a node due at 150 stops the cursor at 200 with front
                // 1.
                while (node.timestamp >= cursor.timestamp && ++front > 0) {
                    cursor = cursor.next;
                    if (cursor == this.head) break;
                }

                node.next = cursor;
                node.previous = cursor.previous;
                cursor.previous.next = node;
                cursor.previous = node;

                if (front == 0) this.head = node;
            }

            node.dirty = true;
            long result = this.head.timestamp;

            if (notify) this.lock.notifyAll();

            return result;
        }
    }

    final void remove(ListNode node, boolean notify) {
        synchronized (this.lock) {
            // A node that is not linked only has its links cleared.
            if (node.previous == null || node.next == null) {
                node.previous = null;
                node.next = null;
            } else {
                if (this.head == node) {
                    // A head that links to itself is the only node, so the list becomes empty.
                    if (this.head == node.next) this.head = null;
                    else this.head = node.next;
                }
                node.previous.next = node.next;
                node.next.previous = node.previous;
                node.previous = null;
                node.next = null;
                if (notify) this.lock.notifyAll();
            }
        }
    }

    final ListNode awaitHead(long threshold) {
        synchronized (this.lock) {
            try {
                if (this.head == null) {
                    this.lock.wait();
                } else {
                    long remaining;
                    // Waits only for the gap between threshold and the head's due time, and a
                    // notify from insert or remove can wake it early.
                    if ((remaining = this.head.timestamp - threshold) > 0L) {
                        this.lock.wait(remaining);
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
        // The caller must check the result, which can be null or not yet due after an early
        // wakeup.
        return this.head;
    }
}
