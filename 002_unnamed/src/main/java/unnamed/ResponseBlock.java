/*
 * Holds a label, a kind and flags that start at 0, plus an entries array of entryCount slots left
 * null.
 */
package unnamed;

public final class ResponseBlock {
    public ItemData[] entries;
    public String label;
    public byte flags;
    public byte kind;

    private ResponseBlock(byte entryCount) {
        this.entries = new ItemData[entryCount];
    }

    public ResponseBlock(byte type, byte kind, String label, String text, byte entryCount) {
        this(entryCount);
        this.kind = kind;
        this.label = label;
        this.flags = 0;
    }
}
