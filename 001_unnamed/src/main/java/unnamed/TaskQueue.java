package unnamed;

import java.util.Vector;

/**
 * Priority queue kept sorted by an ItemOrdering: dequeue returns the element that the ordering
 * puts first; elements that compare equal leave in the order they came.
 */
final class TaskQueue {
    private final ItemOrdering ordering;
    private final Vector items;

    TaskQueue(ItemOrdering ordering) {
        this.ordering = ordering;
        this.items = new Vector();
    }

    /**
     * Inserts the element behind every element the ordering does not put after it.
     * @return the number of queued elements
     */
    final synchronized int enqueue(Object item) {
        if (!ordering.test(item)) {
            throw new IllegalArgumentException();
        }
        int i = items.size();
        while (i > 0 && ordering.compare(item, items.elementAt(i - 1)) < 0) {
            i--;
        }
        items.insertElementAt(item, i);
        return items.size();
    }

    final synchronized Object dequeue() {
        if (items.isEmpty()) {
            return null;
        }
        Object first = items.elementAt(0);
        items.removeElementAt(0);
        return first;
    }

    final synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    final synchronized int size() {
        return items.size();
    }
}
