package unnamed;

/**
 * Order of the sound conductor's queue: prompts with the lower priority value are played first
 * (turn instructions -100, GPS change -10, off track 0, at destination 10).
 */
final class QueueOrder implements ItemOrdering {

    public final boolean test(Object item) {
        return item instanceof QueuedMessage;
    }

    public final int compare(Object first, Object second) {
        if (!(first instanceof QueuedMessage) || !(second instanceof QueuedMessage)) {
            throw new IllegalArgumentException();
        }
        int a = ((QueuedMessage) first).priority;
        int b = ((QueuedMessage) second).priority;
        return a == b ? 0 : (a < b ? -1 : 1);
    }
}
