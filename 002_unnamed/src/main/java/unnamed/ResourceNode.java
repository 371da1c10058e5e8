/*
 * Builds a tree of resource nodes read recursively from a stream, where each node has an id, a
 * title, an optional image path and children, and links back to its parent. Image and label
 * lookups fall back to the nearest ancestor with a non-empty path. Image bytes come from the index
 * of the PoiDatabase that every node in the tree shares.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceNode {

    public String title;
    public int nodeId;
    public ResourceNode parent;
    public ResourceNode[] children;
    private String imagePath;
    private final PoiDatabase resources;

    private ResourceNode(PoiDatabase rm, byte b2) {
        this.resources = rm;
    }

    public final Image loadImage() {
        if (imagePath != null && imagePath.length() != 0) {
            PoiDatabase rm = resources;
            // If this node has a path but the index has no data for it, the result is null and no
            // fallback to the parent happens.
            byte[] data = rm.index.lookup(imagePath);
            if (data == null) {
                return null;
            }
            return Image.createImage(data, 0, data.length);
        }
        if (parent == null) {
            return null;
        }
        return parent.loadImage();
    }

    public final String getLabel() {
        if (imagePath != null && imagePath.length() != 0) {
            return imagePath;
        }
        if (parent == null) {
            return null;
        }
        return parent.getLabel();
    }

    public final ResourceNode getChild(int index) {
        if (children == null || index < 0 || index >= children.length) {
            return null;
        }
        return children[index];
    }

    /**
     * Reads in preorder: this node's own fields first, then each child in full before its next
     * sibling. A zero or negative child count leaves children null, and getChild then returns null
     * for every index.
     */
    void readNode(DataInputStream in) throws IOException {
        short childCount;
        int i;
        nodeId = in.readInt();
        title = in.readUTF();
        imagePath = in.readUTF();
        childCount = in.readShort();
        if (childCount > 0) {
            children = new ResourceNode[childCount];
            for (i = 0; i < childCount; i++) {
                children[i] = new ResourceNode(resources, (byte) 0);
                children[i].parent = this;
                children[i].readNode(in);
            }
        }
    }

    public final String toString() {
        if (title == null || title.equals("")) {
            // Nodes with a null or empty title show as ROOT.
            return new String("ROOT");
        }
        return title;
    }

    ResourceNode(PoiDatabase poiDatabase) {
        this(poiDatabase, (byte) 0);
    }
}
