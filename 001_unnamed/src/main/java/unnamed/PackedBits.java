package unnamed;

public final class PackedBits extends TileFeature {
    private int bits;

    private int[] values;

    private int value;

    public PackedBits(final int featureId, final int bits) {
        super();
        this.featureId = featureId;
        this.bits = bits;
    }

    private PackedBits(final int z, final int featureId,
            final int bits, final int[] values, final int value) {
        this(featureId, bits);
        this.values = values;
        this.value = value;
    }

    public final boolean parseArgs(final int z_index,
            final BitBuffer buffer, final Layer layer,
            final TileFeature parent, final boolean parseData) {
        final boolean fromParent = buffer.readBits(1) != 0;

        if (fromParent) {
            if (parent != null) {
                value = ((PackedBits) parent).valueAt(0);
            }
        } else {
            final boolean hasMultipleValues = buffer.readBits(1) != 0;
            if (hasMultipleValues) {
                final int singlesCount = buffer.readBits(5);
                if (values == null || values.length < singlesCount) {
                    values = new int[singlesCount];
                }
                int singleValue;
                for (int x = 0; x < singlesCount; ++x) {
                    singleValue = buffer.readBits(bits);
                    values[x] = singleValue;
                }
            } else {
                value = buffer.readBits(bits);
            }
        }

        if (parseData) {
            layer.addEntry(new PackedBits(z_index, featureId, bits, values, value));
        }

        return true;
    }

    public final int valueAt(final int index) {
        return values == null ? value : values[index];
    }

    public final int getType() {
        return 0;
    }
}
