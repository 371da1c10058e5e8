package unnamed;

/**
 * Interface for testing and comparing items.
 */
public interface ItemOrdering {
    /**
     * Tests the given item.
     * @param surface The item to test.
     * @return The test result.
     */
    boolean test(Object surface);

    /**
     * Compares two items.
     * @param s1 The first item.
     * @param s2 The second item.
     * @return The comparison result.
     */
    int compare(Object s1, Object s2);
}
