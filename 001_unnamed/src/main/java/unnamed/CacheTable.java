package unnamed;

/**
 * Hash table of ShortListNode chains, one per bucket, used by HuffmanDeflater to find the window
 * positions of each three-byte key. HuffmanDeflater indexes, grows and clears the buckets itself.
 */
final class CacheTable {
    // Buckets holding the chain of nodes whose key falls into each
    ShortListNode[] buckets;
    // Number of nodes stored
    int count;
    // Fill in percent above which the buckets are doubled
    final int loadFactor;
    // Whether the bucket count is a power of two, so that a key is masked instead of divided
    final boolean isPowerOfTwo;

    CacheTable(final int size) {
        this.buckets = new ShortListNode[size];
        this.loadFactor = 75;
        this.isPowerOfTwo = (size & (size - 1)) == 0;
    }
}
