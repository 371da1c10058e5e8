package unnamed;

/*
 * The shared table of tile features of a map format description (TMFD); layer definitions refer
 * to its entries by index. Wire form: u16 count, then count features as read by
 * TileFeature.loadFeature (an unreadable feature leaves a null slot).
 */
public final class ShapeList {

    TileFeature[] shapes = new TileFeature[0];

    public final void read(BitBuffer buffer) {
        int count = buffer.readChar();
        this.shapes = new TileFeature[count];
        for (int i = 0; i < count; i++) {
            this.shapes[i] = TileFeature.loadFeature(buffer);
        }
    }
}
