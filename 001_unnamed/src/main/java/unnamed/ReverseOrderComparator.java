/*
 * Orders RankedItem objects by descending rank, so ranks 5 and 2 compare as -1 and 5 sorts first.
 * Equal ranks give 0, and any other object type makes compare throw IllegalArgumentException.
 */
package unnamed;

public final class ReverseOrderComparator implements ItemOrdering {

    public final boolean test(Object entity) {
        return entity instanceof RankedItem;
    }

    public final int compare(Object a, Object b) {
        int rankA;
        int rankB;
        if (!((a instanceof RankedItem) && (b instanceof RankedItem)))
            throw new IllegalArgumentException();
        rankA = ((RankedItem) a).getRank();
        rankB = ((RankedItem) b).getRank();
        return rankA != rankB ? rankA <= rankB ? 1 : -1 : 0;
    }

}
