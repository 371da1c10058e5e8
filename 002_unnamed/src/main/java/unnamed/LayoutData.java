package unnamed;

// Holder of int arrays; the preallocated ones have 30 entries.
public final class LayoutData extends IntLookupTable {
    int[] glyphIds;
    int[] glyphX;
    int[] glyphY;
    int[] glyphWidths;
    int[] glyphHeights;
    /**
     * Each of these arrays starts with 30 entries; the glyph arrays start as null.
     */
    int[] tempBuffer = new int[30];
    int size2;
    int[] rangeStarts = new int[30];
    int[] rangeEnds = new int[30];
    int[] marks = new int[30];
    int[] flags = new int[30];
}
