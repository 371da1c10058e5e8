/*
 * Holds the state of one item: kind, flags and size are fixed by the constructor, while position,
 * bounds, label, value arrays, paging counters and link indexes are filled in later through
 * setters. Every getter returns the field as stored. The int arrays are handed out by reference,
 * so changes made through a returned array show up in this object.
 */
package unnamed;

public final class ItemInfo {

    /**
     * Only these three fields are set here. Every other int starts at 0, the references at null,
     * and the three index fields at -1.
     */
    public ItemInfo(int kind, int flags, int size) {

        this.kind = kind;
        this.flags = flags;
        this.size = size;
    }

    /**
     * Kind, size and flags have no setters, so they keep the constructor's values for the object's
     * lifetime.
     */
    private int kind;

    public final int getKind() {
        return kind;
    }

    private int size;

    public final int getSize() {
        return size;
    }

    private int flags;

    public final int getFlags() {
        return flags;
    }

    private int offset;

    public final int getOffset() {
        return offset;
    }

    private int count;

    public final int getCount() {
        return count;
    }

    private String label;

    public final String getLabel() {
        return label;
    }

    private int[] values;

    public final int[] getValues() {
        return values;
    }

    private int x;

    public final int getX() {
        return x;
    }

    private int y;

    public final int getY() {
        return y;
    }

    private int width;

    public final int getWidth() {
        return width;
    }

    private int height;

    public final int getHeight() {
        return height;
    }

    /**
     * -1 marks that no entry is selected, unlike the 0 default of the other ints.
     */
    private int selectedIndex = -1;

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    private int scrollOffset;

    public final int getScrollOffset() {
        return scrollOffset;
    }

    private int pageSize;

    public final int getPageSize() {
        return pageSize;
    }

    private int maxItems;

    public final int getMaxItems() {
        return maxItems;
    }

    private int total;

    public final int getTotal() {
        return total;
    }

    private int[] indexes;

    public final int[] getIndexes() {
        return indexes;
    }

    private EarClipper style;

    public final EarClipper getStyle() {
        return style;
    }

    private int depth;

    public final int getDepth() {
        return depth;
    }

    /**
     * Starts at -1 like prevIndex, so a fresh item has no neighbour link in either direction.
     */
    private int nextIndex = -1;

    public final int getNextIndex() {
        return nextIndex;
    }

    private int prevIndex = -1;

    public final int getPrevIndex() {
        return prevIndex;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Stores the caller's array itself, so later writes to it by the caller change what getValues
     * returns.
     */
    public final void setValues(int[] values) {
        this.values = values;
    }

    /**
     * Sets all four bounds in one call; there are no single-field setters for them.
     */
    public final void setBounds(int x, int y, int width, int height) {

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public final void setStyle(EarClipper style) {
        this.style = style;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final void setPrevIndex(int index) {
        this.prevIndex = index;
    }

    public final void setNextIndex(int index) {
        this.nextIndex = index;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public final void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }
}
