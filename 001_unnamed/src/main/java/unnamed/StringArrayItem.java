/*
 * Tile feature of type 3 carrying one or more strings read from a bit buffer.
 */
package unnamed;

public final class StringArrayItem extends TileFeature {
    private String[] strings;

    public StringArrayItem(int featureId) {
        this.featureId = featureId;
    }

    private StringArrayItem(String[] strings, int featureId) {
        this.strings = strings;
        this.featureId = featureId;
    }

    public final int getType() {
        return 3;
    }

    /**
     * An index past the end falls back to the first string; a negative index, or an empty array
     * from a count of 0, throws.
     */
    public final String getString(int index) {
        if (index >= strings.length) {
            return strings[0];
        }
        return strings[index];
    }

    /**
     * A leading 1 bit means a 5-bit count of 0 to 31 strings follows; a 0 bit means exactly one
     * string. When addToLayer is set, a new item sharing this strings array and featureId is added
     * to the layer. Always returns true.
     */
    public final boolean parseArgs(int version, BitBuffer bitBuffer, Layer layer, TileFeature parent, boolean addToLayer) {
        int multi;
        if ((multi = bitBuffer.readBits(1) != 0 ? 1 : 0) != 0) {
            int count = bitBuffer.readBits(5);
            strings = new String[count];
            bitBuffer.writeOneBit();
            for (int i = 0; i < count; i++) {
                strings[i] = bitBuffer.readUtfString();
            }
        } else {
            bitBuffer.writeOneBit();
            strings = new String[1];
            strings[0] = bitBuffer.readUtfString();
        }
        if (addToLayer) {
            layer.addEntry(new StringArrayItem(strings, featureId));
        }
        return true;
    }
}
