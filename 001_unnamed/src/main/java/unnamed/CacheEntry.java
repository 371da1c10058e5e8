package unnamed;

/*
 * Index entry of the page cache: the page holding a record, the record's byte offset in that page
 * and the record's key.
 */
final class CacheEntry {

    byte page;
    int offset;
    String key;

    CacheEntry(byte page, int offset, String key) {
        this.page = page;
        this.offset = offset;
        this.key = key;
    }
}
