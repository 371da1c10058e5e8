package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * Record-store backing of PagedTileCache:
 * - page slots "QPage<n>": a page is the concatenation of its records in id order; openPage
 *   appends (each flush of the returned stream adds one record), openReader reads it from the
 *   start, and a page opened at offset 0 starts empty;
 * - "QTree": the leaves of the quad tree (name, bounds, entry count);
 * - "QNodes": one record per leaf holding its entry chain (LabelNode), found by leaf name;
 * - "QIndex": the label table of the records that are not kept in the tree;
 * - "QInfo": the current page number, offset and state.
 */
public final class EntryLoader {

    private final int pageCount;
    private RecordStore[] pages;
    private RecordStore treeStore;
    private RecordStore nodeStore;
    private RecordStore indexStore;
    private RecordStore infoStore;
    /* leaf name -> Integer record id in nodeStore */
    private Hashtable nodeRecords = new Hashtable();
    private byte pageNumber;
    private int pageOffset;
    private int pageState;
    private boolean hasHeader;

    public EntryLoader(int pageCount) {
        this.pageCount = pageCount;
    }

    /* Opens every store; false when the record stores cannot be used. */
    public final boolean isAvailable() {
        try {
            this.pages = new RecordStore[this.pageCount];
            for (int i = 0; i < this.pageCount; i++) {
                this.pages[i] = RecordStore.openRecordStore("QPage" + i, true);
            }
            this.treeStore = RecordStore.openRecordStore("QTree", true);
            this.nodeStore = RecordStore.openRecordStore("QNodes", true);
            this.indexStore = RecordStore.openRecordStore("QIndex", true);
            this.infoStore = RecordStore.openRecordStore("QInfo", true);
            this.readHeader();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void readHeader() throws IOException, RecordStoreException {
        this.hasHeader = false;
        if (this.infoStore.getNumRecords() > 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.infoStore.getRecord(firstId(this.infoStore))));
            this.pageNumber = in.readByte();
            this.pageOffset = in.readInt();
            this.pageState = in.readInt();
            this.hasHeader = true;
        }
    }

    public final boolean hasPage() {
        return this.hasHeader;
    }

    public final int getPageState() {
        return this.pageState;
    }

    public final byte getPageNumber() {
        return this.pageNumber;
    }

    public final int getPageOffset() {
        return this.pageOffset;
    }

    /* Drops everything stored: pages, tree, leaves, label table and header. */
    public final void reset() throws RecordStoreException {
        for (int i = 0; i < this.pageCount; i++) {
            this.pages[i] = recreate(this.pages[i], "QPage" + i);
        }
        this.treeStore = recreate(this.treeStore, "QTree");
        this.nodeStore = recreate(this.nodeStore, "QNodes");
        this.indexStore = recreate(this.indexStore, "QIndex");
        this.infoStore = recreate(this.infoStore, "QInfo");
        this.nodeRecords = new Hashtable();
        this.hasHeader = false;
    }

    public final void writeHeader(byte pageNumber, int pageOffset, int state) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(pageNumber);
        out.writeInt(pageOffset);
        out.writeInt(state);
        put(this.infoStore, bytes.toByteArray());
        this.pageNumber = pageNumber;
        this.pageOffset = pageOffset;
        this.pageState = state;
        this.hasHeader = true;
    }

    /* Starts page slot over: its old records are dropped. */
    public final void select(byte slot) throws IOException {
        try {
            this.pages[slot] = recreate(this.pages[slot], "QPage" + slot);
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    /* Stream appending to page slot from offset; offset 0 starts the page empty. */
    public final DataOutputStream openPage(byte slot, int offset) throws IOException {
        if (offset == 0) {
            this.select(slot);
        }
        final RecordStore page = this.pages[slot];
        return new DataOutputStream(new OutputStream() {
            private ByteArrayOutputStream pending = new ByteArrayOutputStream();

            public void write(int b) {
                this.pending.write(b);
            }

            public void write(byte[] b, int off, int len) {
                this.pending.write(b, off, len);
            }

            public void flush() throws IOException {
                if (this.pending.size() > 0) {
                    byte[] data = this.pending.toByteArray();
                    this.pending.reset();
                    try {
                        page.addRecord(data, 0, data.length);
                    } catch (RecordStoreException e) {
                        throw new IOException(e.toString());
                    }
                }
            }

            public void close() throws IOException {
                this.flush();
            }
        });
    }

    /* Stream over the whole of page slot. */
    public final DataInputStream openReader(int slot) throws IOException {
        final RecordStore page = this.pages[slot];
        return new DataInputStream(new InputStream() {
            private int nextId = 1;
            private byte[] current = new byte[0];
            private int pos;

            private boolean fill() throws IOException {
                try {
                    int last = page.getNextRecordID();
                    while (this.pos >= this.current.length) {
                        if (this.nextId >= last) {
                            return false;
                        }
                        int id = this.nextId++;
                        try {
                            byte[] data = page.getRecord(id);
                            this.current = data == null ? new byte[0] : data;
                            this.pos = 0;
                        } catch (javax.microedition.rms.InvalidRecordIDException e) {
                        }
                    }
                    return true;
                } catch (RecordStoreException e) {
                    throw new IOException(e.toString());
                }
            }

            public int read() throws IOException {
                if (!this.fill()) {
                    return -1;
                }
                return this.current[this.pos++] & 0xff;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                if (!this.fill()) {
                    return -1;
                }
                int n = Math.min(len, this.current.length - this.pos);
                System.arraycopy(this.current, this.pos, b, off, n);
                this.pos += n;
                return n;
            }

            public long skip(long n) throws IOException {
                long skipped = 0;
                while (skipped < n && this.fill()) {
                    int step = (int) Math.min(n - skipped, this.current.length - this.pos);
                    this.pos += step;
                    skipped += step;
                }
                return skipped;
            }
        });
    }

    /* Saves the leaves of the tree: name, bounds, entry count, record of the entries. */
    public final void writeTree(QuadTreeNode root) throws IOException {
        Vector leaves = new Vector();
        root.collectEntries(leaves);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(leaves.size());
        for (int i = 0; i < leaves.size(); i++) {
            CachedNode node = (CachedNode) leaves.elementAt(i);
            out.writeUTF(node.name);
            out.writeInt(node.minX);
            out.writeInt(node.minY);
            out.writeInt(node.maxX);
            out.writeInt(node.maxY);
            out.writeInt(node.count);
            Integer record = (Integer) this.nodeRecords.get(node.name);
            out.writeInt(record == null ? -1 : record.intValue());
        }
        put(this.treeStore, bytes.toByteArray());
    }

    /* Rebuilds the saved leaves under root; their entries stay stored until needed. */
    public final void load(QuadTreeNode root, boolean withEntries) throws IOException, RecordStoreException {
        this.nodeRecords = new Hashtable();
        if (this.treeStore.getNumRecords() == 0) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.treeStore.getRecord(firstId(this.treeStore))));
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CachedNode node = new CachedNode(in.readUTF(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
            node.count = in.readInt();
            int record = in.readInt();
            if (record != -1) {
                this.nodeRecords.put(node.name, new Integer(record));
            }
            node.loaded = node.count > 0;
            if (withEntries && node.loaded) {
                this.loadNode(node);
            }
            root.insertNode(node);
        }
    }

    /* Reads a leaf's stored entry chain, or null when it has none. */
    public final CacheItem load(CachedNode node) {
        Integer record = (Integer) this.nodeRecords.get(node.name);
        if (record == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.nodeStore.getRecord(record.intValue())));
            int count = in.readInt();
            LabelNode head = null;
            LabelNode tail = null;
            for (int i = 0; i < count; i++) {
                LabelNode entry = new LabelNode(in.readByte(), in.readInt(), in.readUTF(), in.readInt(), in.readInt());
                if (head == null) {
                    head = entry;
                } else {
                    tail.addChild(entry);
                }
                tail = entry;
            }
            return head;
        } catch (Exception e) {
            return null;
        }
    }

    /* Brings a leaf's entries into memory and recounts them. */
    public final void loadNode(CachedNode node) {
        node.entries = this.load(node);
        int count = 0;
        for (CacheItem item = node.entries; item != null; item = item.getParent()) {
            count++;
        }
        node.count = count;
    }

    /* Writes a leaf's entry chain; the leaf is then up to date in the store. */
    public final void storeNode(CachedNode node) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int count = 0;
        for (CacheItem item = node.entries; item != null; item = item.getParent()) {
            count++;
        }
        out.writeInt(count);
        for (CacheItem item = node.entries; item != null; item = item.getParent()) {
            LabelNode entry = (LabelNode) item;
            out.writeByte(entry.type);
            out.writeInt(entry.id);
            out.writeUTF(entry.label);
            out.writeInt(entry.offsetX);
            out.writeInt(entry.offsetY);
        }
        byte[] data = bytes.toByteArray();
        try {
            Integer record = (Integer) this.nodeRecords.get(node.name);
            if (record == null) {
                this.nodeRecords.put(node.name, new Integer(this.nodeStore.addRecord(data, 0, data.length)));
            } else {
                this.nodeStore.setRecord(record.intValue(), data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
        node.dirty = false;
    }

    /* Saves a leaf that is about to drop its entries from memory. */
    public final void release(CachedNode node) {
        if (node.dirty) {
            try {
                this.storeNode(node);
            } catch (IOException e) {
            }
        }
    }

    /* Forgets the stored entries of a leaf that no longer exists. */
    public final void discardName(String name) {
        Integer record = (Integer) this.nodeRecords.remove(name);
        if (record != null) {
            try {
                this.nodeStore.deleteRecord(record.intValue());
            } catch (RecordStoreException e) {
            }
        }
    }

    /* Fills table with the saved label table (label -> LabelNode). */
    public final void setIndex(Hashtable table) throws IOException, RecordStoreException {
        if (this.indexStore.getNumRecords() == 0) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.indexStore.getRecord(firstId(this.indexStore))));
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            LabelNode node = new LabelNode(in.readByte(), in.readInt(), in.readUTF());
            table.put(node.label, node);
        }
    }

    public final void saveIndex(Hashtable table) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(table.size());
        for (Enumeration e = table.elements(); e.hasMoreElements();) {
            LabelNode node = (LabelNode) e.nextElement();
            out.writeByte(node.type);
            out.writeInt(node.id);
            out.writeUTF(node.label);
        }
        put(this.indexStore, bytes.toByteArray());
    }

    private static int firstId(RecordStore store) throws RecordStoreException {
        return store.enumerateRecords(null, null, false).nextRecordId();
    }

    /* Keeps data as the single record of store. */
    private static void put(RecordStore store, byte[] data) throws IOException {
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(firstId(store), data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    private static RecordStore recreate(RecordStore store, String name) throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
        }
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
        return RecordStore.openRecordStore(name, true);
    }
}
