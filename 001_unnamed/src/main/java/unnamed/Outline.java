package unnamed;

/*
 * Tile feature of type 2: a polyline or polygon outline, its points as x,y pairs in points
 * (x = latitude, y = longitude, MC2 units) and its bounding box.
 * Wire form: 16-bit point count n; if n > 0 the first point as two signed 32-bit values, then a
 * 5-bit delta width w and n-1 pairs of signed w-bit deltas to the previous point.
 */
public final class Outline extends TileFeature {

    IntVector points;
    int minX;
    int minY;
    int maxX;
    int maxY;

    public Outline() {
        this.points = new IntVector();
    }

    public final int getType() {
        return 2;
    }

    public final boolean parseArgs(int type, BitBuffer buffer, Layer layer, TileFeature parent, boolean addToLayer) {
        Outline outline = new Outline();
        outline.featureId = this.featureId;
        int count = buffer.readBits(16);
        if (count > 0) {
            int x = buffer.readSignedBits(32);
            int y = buffer.readSignedBits(32);
            outline.minX = outline.maxX = x;
            outline.minY = outline.maxY = y;
            outline.points.add(x);
            outline.points.add(y);
            int width = buffer.readBits(5);
            for (int i = 1; i < count; i++) {
                x += buffer.readSignedBits(width);
                y += buffer.readSignedBits(width);
                outline.points.add(x);
                outline.points.add(y);
                outline.minX = Math.min(outline.minX, x);
                outline.maxX = Math.max(outline.maxX, x);
                outline.minY = Math.min(outline.minY, y);
                outline.maxY = Math.max(outline.maxY, y);
            }
        }
        if (outline.points.values != null && outline.points.values.length != outline.points.size) {
            int[] exact = new int[outline.points.size];
            System.arraycopy(outline.points.values, 0, exact, 0, exact.length);
            outline.points.values = exact;
        }
        this.points = outline.points;
        this.minX = outline.minX;
        this.minY = outline.minY;
        this.maxX = outline.maxX;
        this.maxY = outline.maxY;
        if (addToLayer) {
            layer.addEntry(outline);
        }
        return true;
    }
}
