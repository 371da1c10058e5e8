package unnamed;

/**
 * An item with a rank, ordered by ReverseOrderComparator.
 */
public interface RankedItem {
    int getRank();
}
