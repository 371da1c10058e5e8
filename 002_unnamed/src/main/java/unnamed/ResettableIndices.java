/*
 * Holds a pivot, a count and three indices. reset, which the constructor also runs, sets count to
 * 0 and every other field to -1.
 */
package unnamed;

public final class ResettableIndices {
    public int pivot;
    public int count;
    public int lastIndex;
    public int minIndex;
    public int maxIndex;

    public ResettableIndices() {
        this.reset();
    }

    public final void reset() {
        this.pivot = -1;
        this.count = 0;
        this.lastIndex = -1;
        this.minIndex = -1;
        this.maxIndex = -1;
    }
}
