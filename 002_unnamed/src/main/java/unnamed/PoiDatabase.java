/*
 * Loads a node tree and a name-to-bytes table from "/poi.bin"; readData parses a skipped leading
 * short, the root node, then a count and that many entries, each a UTF name and a length-prefixed
 * byte array. findPoi and getRoot load the data on first use while root is null, and findPoi
 * searches the tree depth-first by nodeId. Named streams are opened through DataManager under the
 * "poi" label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PoiDatabase extends DataLoader {
    ResourceNode root;
    public ResourceTable index;

    PoiDatabase(RecordStoreManager store) {
        super(store);
        this.label = "poi";
        this.resourcePath = "/poi.bin";
    }

    public final ResourceNode findPoi(int id) {
        if (this.root == null) {
            this.loadData();
        }
        return this.findById(this.root, id);
    }

    /**
     * Checks a node before its children and returns the first match in that order, or null when no
     * node has the id.
     */
    private ResourceNode findById(ResourceNode node, int id) {
        if (node.nodeId == id) {
            return node;
        }
        ResourceNode[] children = node.children;
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                ResourceNode found;
                if ((found = this.findById(children[i], id)) == null) continue;
                return found;
            }
        }
        return null;
    }

    protected final void readData(DataInputStream dataInputStream) throws IOException {
        this.root = new ResourceNode(this);
        this.index = new ResourceTable(this);
        // Leading short is not used
        dataInputStream.readShort();
        this.root.readNode(dataInputStream);
        ResourceTable table = this.index;
        // With a count of 0 or less, names and values are never assigned here.
        int count = dataInputStream.readShort();
        if (count > 0) {
            table.names = new String[count];
            table.values = new byte[count][];
            for (int i = 0; i < count; ++i) {
                table.names[i] = dataInputStream.readUTF();
                // Each byte array is exactly the length given by the short before it; readFully
                // throws EOFException if the stream ends early.
                int length = dataInputStream.readShort();
                table.values[i] = new byte[length];
                dataInputStream.readFully(table.values[i]);
            }
        }
    }

    public final ResourceNode getRoot() {
        if (this.root == null) {
            this.loadData();
        }
        return this.root;
    }

    public final InputStream openStream(String name) {
        return DataManager.getInstance().openResource(this.label, name);
    }

    public final InputStream openIndexStream(int n) {
        return null;
    }
}
