/*
 * A cache of small binary entries (the category icons, keyed by their resource path) kept in a
 * DataStore: the index under name, the count pages of pageSize bytes each under name followed by
 * the page number. New entries are appended to the last page, whose bytes stay in source; when it
 * is full it is written out and the least recently used page is emptied and becomes the last page.
 * Readers look an entry up in index, load its page into buffer (currentPage) with pageOffset and
 * store.readInto, or for the last page read the bytes of source, and read the entry through input.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class CategoryImages {

    public final String name;

    public final int count;

    private final int pageSize;

    public DataStore store;

    /**
     * Open handles of the pages, by page number; null until a page is first used.
     */
    public final Object[] items;

    public PageIndex index;

    /**
     * The page new entries are appended to.
     */
    public int lastPage;

    /**
     * The page whose bytes are in buffer, or -1.
     */
    public int currentPage = -1;

    public final ResettableInputStream buffer;

    /**
     * The bytes of the last page.
     */
    public final ByteBufferStream source;

    public final DataInputStream input;

    public CategoryImages(String name, int count, int pageSize) {
        this.name = name;
        this.count = count;
        this.pageSize = pageSize;
        this.items = new Object[count];
        this.buffer = new ResettableInputStream(new byte[pageSize]);
        this.input = new DataInputStream(this.buffer);
        this.source = new ByteBufferStream(pageSize);
    }

    /**
     * Reads the index from the store, or starts an empty cache when there is none (or it was
     * written with another page count), and reloads the last page.
     */
    public final void open(DataStore store) throws IOException {
        this.store = store;
        PageIndex loaded = new PageIndex(count);
        if (store.load(name, loaded) && loaded.currentPage >= 0 && loaded.currentPage < count) {
            index = loaded;
        } else {
            index = new PageIndex(count);
            index.entries = new Hashtable();
            index.pageStamps = new long[count];
            index.pageSizes = new int[count];
            index.currentPage = 0;
        }
        lastPage = index.currentPage;
        source.reset();
        int size = index.pageSizes[lastPage];
        if (size > 0) {
            byte[] bytes = new byte[Math.max(size, pageSize)];
            store.readInto(pageOffset(lastPage), bytes);
            source.setBuffer(bytes);
            source.setCount(size);
        }
    }

    /**
     * @return the open handle of the page, opening it on first use
     */
    public final Object pageOffset(int page) {
        if (items[page] == null) {
            items[page] = store.open(name + page);
        }
        return items[page];
    }

    /**
     * Adds an entry under key. An entry larger than a page is not kept.
     */
    public final void put(String key, byte[] data) throws IOException {
        if (data.length > pageSize) {
            return;
        }
        if (source.size() + data.length > pageSize) {
            flush();
            startPage(oldestPage());
        }
        index.entries.put(key, new PageEntry(lastPage, source.size(), data.length));
        source.write(data, 0, data.length);
        index.setPageSize(lastPage, source.size());
        index.pageStamps[lastPage] = System.currentTimeMillis();
    }

    /**
     * Writes the last page to the store.
     */
    public final void flush() throws IOException {
        store.writeFrom(pageOffset(lastPage), source.getBuffer(), source.size());
    }

    /**
     * The least recently used page other than the last page.
     */
    private int oldestPage() {
        int oldest = -1;
        for (int page = 0; page < count; page++) {
            if (page != lastPage
                    && (oldest == -1 || index.pageStamps[page] < index.pageStamps[oldest])) {
                oldest = page;
            }
        }
        return oldest == -1 ? lastPage : oldest;
    }

    private void startPage(int page) {
        index.clearPage(page);
        if (currentPage == page) {
            currentPage = -1;
        }
        lastPage = page;
        index.currentPage = page;
        source.reset();
    }
}
