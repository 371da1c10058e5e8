/*
 * Keeps the maximum size given at construction as capacity and starts with ready2 set. The pool
 * and flag arguments are not stored.
 */
package unnamed;

final class FlaggedEntry extends StateSnapshot {
    boolean ready2;
    int capacity;

    private FlaggedEntry(ObjectPool pool, int maxSize, byte nullFlag) {
        this.capacity = maxSize;
        this.ready2 = true;
    }

    FlaggedEntry(ObjectPool pool, int maxSize) {
        this(pool, maxSize, (byte) 0);
    }
}
