package unnamed;

/*
 * Tile feature of type 1: one map point (x = latitude, y = longitude, MC2 units).
 * Wire form: a 1-bit flag "same as the parent feature"; when clear, x and y follow as signed
 * 32-bit values.
 */
public final class PointFeature extends TileFeature {

    int x;
    int y;

    public PointFeature(int featureId) {
        this.featureId = featureId;
    }

    private PointFeature(int featureId, int x, int y) {
        this.featureId = featureId;
        this.x = x;
        this.y = y;
    }

    public final int getType() {
        return 1;
    }

    public final boolean parseArgs(int type, BitBuffer buffer, Layer layer, TileFeature parent, boolean addToLayer) {
        if (buffer.readBits(1) != 0 && parent != null) {
            this.x = ((PointFeature) parent).x;
            this.y = ((PointFeature) parent).y;
        } else {
            this.x = buffer.readSignedBits(32);
            this.y = buffer.readSignedBits(32);
        }
        if (addToLayer) {
            layer.addEntry(new PointFeature(this.featureId, this.x, this.y));
        }
        return true;
    }
}
