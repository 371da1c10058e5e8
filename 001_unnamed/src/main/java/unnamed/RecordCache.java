/*
 * Keeps a tile cache in storage, spread over a ring of ten pages, with an in-memory Hashtable that
 * maps each key to a page and a byte offset. isReady must run first: it reads the active page and
 * its fill from the header stream, rebuilds the index from each page's saved key list, and only
 * then turns the cache on. placeTile appends a record to the active page, and when the page would
 * pass maxSize it moves to the next page and evicts that page's entries. fetchData seeks to a
 * record and pushes every layer it holds into the listener HashCache. Subclasses supply storage
 * access through the abstract stream and page methods, and reads and writes are serialized on one
 * static lock.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class RecordCache implements TileStore {

    /**
     * Number of pages in the ring; activePage wraps modulo this value, so writing continues on
     * page 0 after page 9.
     */
    protected int pageCount;
    /**
     * Byte limit for one page; placeTile rejects a record whose length alone exceeds it.
     */
    protected int maxSize;
    /**
     * Page that currently receives records; it is stored as a byte and read from the header stream
     * at startup.
     */
    protected byte activePage;
    /**
     * Active page as loaded from the header; recovery code compares a damaged page against it to
     * decide whether resetActive must run.
     */
    private byte savedActivePage;
    /**
     * Bytes written to the active page so far, which is also the offset the next record gets in
     * its CacheEntry.
     */
    protected int currentSize;
    /**
     * Live record count per page; writePage writes it ahead of that page's key list, so it must
     * match the number of index entries on that page.
     */
    private int[] pageRecordCounts;
    /**
     * Maps each key to the CacheEntry holding its page and offset; a key has at most one live
     * entry.
     */
    private Hashtable index;
    private DataOutputStream currentStream;
    private HashCache listener;
    /**
     * Static, so every RecordCache instance shares it and their storage work never overlaps, on
     * top of the per-instance synchronized methods.
     */
    private static Object lock = new Object();
    private int failures = 0;
    /**
     * Set only by a successful isReady and cleared after three write failures; while it is false,
     * the public read and write methods return at once.
     */
    private boolean enabled = false;
    /**
     * Counts failed writes across calls; it is never reset, so the third failure turns the cache
     * off for good.
     */
    private int writeFailures = 0;
    
    /**
     * Reused for each layer name read in fetchData, so a name must fit in its 30 bytes.
     */
    private byte[] buffer = new byte[30];
    /**
     * Reused bit buffer that LayerHeader.encodeWith fills when rebuilding a layer key; it is
     * cleared before each use.
     */
    private BitBuffer scratchReader = new BitBuffer(new byte[30]);

    /**
     * Starts with ten empty pages, page 0 active and an empty index; nothing is read from storage
     * until isReady runs.
     */
    public RecordCache(int version, int maxCacheSize) {
        pageCount = 10;
        maxSize = maxCacheSize;
        pageRecordCounts = new int[pageCount];
        for (int i = 0; i < pageRecordCounts.length; i++) {
            pageRecordCounts[i] = 0;
        }
        savedActivePage = 0;
        activePage = 0;
        currentSize = 0;
        index = new Hashtable(100);
    }

    public final synchronized void setListener(HashCache hc) {
        listener = hc;
    }

    /**
     * Loads saved state and turns the cache on. It returns true whether or not storage is
     * available, with enabled telling the two cases apart, and returns false only when dropping a
     * damaged page itself fails.
     */
    public final boolean isReady() {
        synchronized (lock) {
            // The cache stays off until the whole index has been rebuilt.
            enabled = false;

            if (!isAvailable()) {
                enabled = false;
            } else {
                DataInputStream hs = null;
                try {
                    // Header layout: one byte for the active page, then an int for its fill. A
                    // missing header keeps the zero defaults, and a broken one is closed and
                    // ignored.
                    if ((hs = openHeaderStream()) != null) {
                        activePage = hs.readByte();
                        savedActivePage = activePage;
                        currentSize = hs.readInt();
                        hs.close();
                    }
                } catch (Exception e) {
                    try {
                        if (hs != null) {
                            hs.close();
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Pages are read in order 0 to 9, so for a key saved on two pages the later page's
                // entry wins in the index.
                for (int pageNo = 0; pageNo < pageCount; pageNo++) {
                    DataInputStream is = null;
                    try {
                        if ((is = openPageInput(pageNo)) != null) {
                            // Key list layout, as writePage writes it: the record count, then for
                            // each record a page byte, an offset int, a key length byte and the
                            // key bytes.
                            int nrOfRecords = is.readInt();
                            for (int j = 0; j < nrOfRecords; j++) {
                                byte page = is.readByte();
                                int offset = is.readInt();
                                int keyLength = is.readByte();
                                byte[] keyBytes = new byte[keyLength];
                                is.read(keyBytes);
                                String key = new String(keyBytes);
                                CacheEntry entry = new CacheEntry(page, offset, key);
                                // A key already in the index is replaced; the decrement cancels
                                // the increment below, so this page's count stays unchanged.
                                if (index.put(key, entry) != null) {
                                    pageRecordCounts[pageNo]--;
                                }
                                pageRecordCounts[pageNo]++;
                            }
                            is.close();
                        } else if (pageNo == activePage) {
                            currentSize = 0;
                        }

                    } catch (Exception e) {
                        // A page whose key list cannot be read is discarded: its entries leave the
                        // index, the page is truncated, and resetActive runs if it was the
                        // header's active page.
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            clearPage(pageNo);
                            truncatePage(pageNo);
                            if (savedActivePage == pageNo) {
                                resetActive();
                            }
                        } catch (Exception stoopid) {
                            return false;
                        }
                    }
                }
                openPageOutput(activePage);
                enabled = true;
            }
            return true;
        }
    }

    DataOutputStream openPageOutput(int pageNo) {
        return null;
    }

    /**
     * Appends the record for the label of everything at the end of the active page and indexes it
     * there. It returns false when the cache is off, when data is null, when the record is larger
     * than a page, or on any storage error.
     */
    public final synchronized boolean placeTile(byte[][] data, LayerHeader[] headers, LayerHeader everything, int layerCount, int maxLayerCount, short status) {
        if (!enabled || data == null) {
            return false;
        }
        synchronized (lock) {
            String key = everything.getLabel();
            // Length of the whole record, which is written first and tells fetchData where the
            // record ends. It is 7 bytes for the int length, the marker byte and the short status,
            // plus layerCount. Non-flat keys add 3, for the name length byte and the data size
            // short, plus the key's byte length; flat keys add 4 per layer for mode, kind and
            // size. A flat key with layerCount 100 and maxLayerCount 2 gives 100 + 7 + 8 = 115.
            int totalLength = layerCount + 7;
            if (!Area.isFlatType(key)) {
                totalLength += 3;
                totalLength += key.getBytes().length;
            } else {
                totalLength += maxLayerCount * 4;
            }
            try {
                byte[] originalData = null;
                // The write stream opens on the first write and is reused until advancePage
                // replaces it.
                if (currentStream == null) {
                    currentStream = openWriteStream();
                }
                CacheEntry entry = null;
                // Rewriting a key first drops its old entry; only flat keys carry their old layers
                // forward.
                if ((entry = (CacheEntry) index.remove(key)) != null) {
                    pageRecordCounts[entry.page]--;
                    if (Area.isFlatType(key)) {
                        // Reads the old record's layer blocks: skip to its offset, read its
                        // length, skip the marker and status, then take the remaining length - 7
                        // bytes, which go ahead of the new layers.
                        DataInputStream is = openPageRead(entry.page);
                        try {
                            if (is.skip(entry.offset) != entry.offset) {
                                throw new EOFException("Unable to skip " + entry.offset + " bytes");
                            }
                            int originalDataLength = is.readInt();
                            is.readByte();
                            is.readShort();
                            originalData = new byte[originalDataLength - 7];
                            is.read(originalData);
                            totalLength += originalData.length;
                        } finally {
                            is.close();
                        }
                    }
                    if (entry.page != activePage) {
                        truncatePage(entry.page);
                    }
                }
                // When the record does not fit, the ring moves to the next page, which evicts that
                // page's entries; a failed move counts toward the three-failure shutdown. With
                // maxSize 1000, currentSize 950 and a 115-byte record, writing continues at offset
                // 0 of the next page.
                if (currentSize + totalLength > maxSize) {
                    if (!advancePage()) {
                        writeFailures++;
                        if (writeFailures >= 3) {
                            enabled = false;
                        }
                    }
                    // A record bigger than a whole page can never fit, even on an empty page.
                    if (totalLength > maxSize) {
                        return false;
                    }
                }
                currentStream.writeInt(totalLength);
                // Marker byte; readers skip it.
                currentStream.writeByte(-1);
                currentStream.writeShort(status);
                // Non-flat records hold one named block taken from headers[0] and data[0]. Flat
                // records hold the carried-over blocks, then one mode, kind and size block for
                // each layer whose header and data are both non-null.
                if (!Area.isFlatType(key)) {
                    LayerHeader lh = headers[0];
                    byte[] d = data[0];
                    if (lh != null && d != null) {
                        currentStream.writeByte(lh.getEncoded().getBytes().length);
                        currentStream.write(lh.getEncoded().getBytes());
                        int dSize = d.length;
                        currentStream.writeShort(dSize);
                        currentStream.write(d);
                    }
                } else {
                    if (originalData != null) {
                        currentStream.write(originalData);
                    }
                    for (int i = 0; i < data.length; i++) {
                        LayerHeader lh = headers[i];
                        byte[] d = data[i];
                        if (lh != null && d != null) {
                            currentStream.writeByte(lh.getMode());
                            currentStream.writeByte(lh.getKind());
                            int dSize = d.length;
                            currentStream.writeShort(dSize);
                            currentStream.write(d);
                        }
                    }
                }
                currentStream.flush();
                pageRecordCounts[activePage]++;
                // The record starts where the page's fill stood: with currentSize 400 and a
                // 115-byte record, the entry points at offset 400 and currentSize becomes 515.
                CacheEntry entry2 = new CacheEntry(activePage, currentSize, key);
                index.put(key, entry2);
                currentSize += totalLength;

            } catch (Exception e) {
                // Any storage error counts as a write failure, and the third one turns the cache
                // off.
                writeFailures++;
                if (writeFailures >= 3) {
                    enabled = false;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Looks up key, reads its record and stores every block in it into the listener, returning the
     * block whose key equals mcui, or null. Flat keys need the source header of q to rebuild each
     * block's key, so without it the lookup returns null.
     */
    public final synchronized byte[] fetchData(Request q, String mcui, String key) {
        if (!enabled) {
            return null;
        }
        byte[] result = null;
        synchronized (lock) {
            CacheEntry entry;
            if ((entry = (CacheEntry) index.get(key)) == null) {
                return null;
            }
            int page = entry.page;
            DataInputStream str = null;
            LayerHeader q_layerHeader = null;
            if (q != null) {
                q_layerHeader = q.getSource();
            }
            if (q_layerHeader == null && Area.isFlatType(key)) {
                return null;
            }
            try {
                if ((str = openPageRead(entry.page)) == null) {
                    throw new IOException("Cache.getDataFromCache(): page " + entry.page + " doesn't exist");
                }
                if (str.skipBytes(entry.offset) != entry.offset) {
                    throw new IOException("Unable to skip " + entry.offset + " number of bytes");
                }
                int data_length = str.readInt();
                str.readByte();
                short status = str.readShort();
                // The stored status goes back to the request before any blocks are read.
                if (q != null) {
                    q.setIndex(status);
                }
                // i counts the bytes used in the record, starting after the 7-byte header, and the
                // loop stops at the stored length.
                int i = 7;
                while (i < data_length) {
                    int size;
                    String mapcontent_keyi = null;
                    if (!Area.isFlatType(key)) {
                        // Named block: length byte, name, short size and data; i grows by 3 plus
                        // the name and data lengths.
                        int namelen = str.readByte();
                        str.read(buffer, 0, namelen);
                        mapcontent_keyi = new String(buffer, 0, namelen);

                        int dataSize = str.readShort();
                        byte[] mapcontent_datai = new byte[dataSize];
                        str.read(mapcontent_datai);
                        i += 3;
                        i += namelen;
                        i += dataSize;
                        // Every block goes to the listener, not only the one asked for, so a
                        // single read fills the HashCache with all layers of the record.
                        listener.put2(mapcontent_keyi, mapcontent_datai);
                        if (mapcontent_keyi.equals(mcui)) {
                            result = mapcontent_datai;
                        }
                    } else {
                        // Flat block: a mode byte and a kind byte; a kind of 1 sets the header's
                        // index to 1 and any other kind sets it to 0, before encodeWith builds the
                        // block key. i grows by 2 + size + 2, e.g. 54 for a 50-byte block.
                        byte layerType = str.readByte();
                        byte subtype = str.readByte();
                        if (subtype == 1) {
                            q_layerHeader.setIndex(1);
                        } else {
                            q_layerHeader.setIndex(0);
                        }
                        scratchReader.clearData();
                        mapcontent_keyi = q_layerHeader.encodeWith(scratchReader, layerType, subtype);
                        size = str.readShort();
                        byte[] mapcontent_datai = new byte[size];
                        str.read(mapcontent_datai);
                        i += 2;
                        i += size;
                        i += 2;
                        listener.put2(mapcontent_keyi, mapcontent_datai);
                        if (mapcontent_keyi.equals(mcui)) {
                            result = mapcontent_datai;
                        }
                    }
                }
            } catch (Exception e) {
                // A record that cannot be read marks its whole page as bad: the page's keys leave
                // the index and the listener, and the page is truncated. A match found before the
                // error is still returned.
                try {
                    clearPage(page);
                    truncatePage(page);
                    if (savedActivePage == page) {
                        resetActive();
                    }
                } catch (Exception stoopid) {
                }
            } finally {
                try {
                    if (str != null) {
                        str.close();
                    }
                } catch (Exception e) {
                }
            }
            return result;
        }
    }

    /**
     * Closes the active page and opens the next one in the ring, e.g. page 9 to page 0. It returns
     * false if flushPage fails, leaving the active page unchanged, or if any later step throws.
     */
    private boolean advancePage() {
        try {
            if (!flushPage()) {
                return false;
            }
            currentStream.close();
            truncatePage(activePage);
            activePage = (byte) ((activePage + 1) % pageCount);
            currentSize = 0;
            resetActive();
            // Clearing the new page evicts its old records, the oldest in the ring, before
            // anything is written there.
            clearPage(activePage);

            if (currentStream != null) {
                currentStream.close();
            }
            currentStream = openWriteStream();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes every entry on pageNo from the index and the listener and zeroes that page's count;
     * if pageNo is the active page, its fill restarts at 0.
     */
    private void clearPage(int pageNo) {
        Enumeration iter = index.elements();
        while (iter.hasMoreElements()) {
            CacheEntry entry = (CacheEntry) iter.nextElement();
            if (entry.page == pageNo) {
                index.remove(entry.key);
                listener.remove2(entry.key);
            }
        }
        pageRecordCounts[pageNo] = 0;
        if (pageNo == activePage) {
            currentSize = 0;
        }
    }

    /**
     * Writes the key list of pageNo in the layout isReady reads back: the count, then page,
     * offset, key length and key for each entry on that page. Errors are rethrown unchecked
     * through sneakyThrow.
     */
    protected final synchronized void writePage(DataOutputStream os, int pageNo) {
        try {
            os.writeInt(pageRecordCounts[pageNo]);
            Enumeration iter = index.elements();
            while (iter.hasMoreElements()) {
                CacheEntry entry = (CacheEntry) iter.nextElement();
                if (entry.page == pageNo) {
                    os.writeByte(entry.page);
                    os.writeInt(entry.offset);
                    // The key length is stored in a single byte.
                    os.writeByte(entry.key.getBytes().length);
                    os.write(entry.key.getBytes());
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Flushes and closes the write stream, truncates and resets the active page, then releases
     * resources; storage errors are ignored, and it does nothing while the cache is off.
     */
    public final synchronized void start() {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            try {
                if (currentStream != null) {
                    flushPage();
                    currentStream.close();
                }
                truncatePage(activePage);
                resetActive();
                releaseResources();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forgets the label's record: its index entry is removed and its page count lowered, so later
     * fetches for that key miss.
     */
    public final synchronized void setTile(LayerHeader q_layerHeader) {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            try {
                CacheEntry entry;
                if ((entry = (CacheEntry) index.remove(q_layerHeader.getLabel())) != null) {
                    pageRecordCounts[entry.page]--;

                    if (entry.page != activePage) {
                        truncatePage(entry.page);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Never handles requests; the screen and pause hooks below do nothing.
     */
    public final boolean applyRequest(Request request, Hashtable hashtable) {
        return false;
    }

    public final void setScreen(LayerTable disp) {
        
    }

    public final void setPaused(boolean b) {
    }

    /**
     * Storage hooks that subclasses supply; the stream openers may return null, which isReady
     * treats as a missing header or page and fetchData treats as an error.
     */
    abstract boolean releaseResources();

    abstract boolean resetActive();

    abstract DataInputStream openHeaderStream();

    abstract DataInputStream openPageInput(int page);

    abstract DataOutputStream openWriteStream();

    abstract DataInputStream openPageRead(int pageNo);

    abstract boolean truncatePage(int pageNo);

    abstract boolean flushPage();

    abstract boolean isAvailable();

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
