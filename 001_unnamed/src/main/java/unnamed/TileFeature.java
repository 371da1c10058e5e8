/*
 * Abstract map-tile feature with a decoder from a bit buffer. loadFeature reads a 3-bit type and
 * an 8-bit id, builds the subclass for that type, records the type, and lets the subclass parse
 * its remaining arguments with a fresh Layer and no parent.
 */
package unnamed;

public abstract class TileFeature {
  private int type;
  protected int featureId;

  public static TileFeature loadFeature(BitBuffer bits) {
    TileFeature feature;
    int type = bits.readBits(3);
    int id = bits.readBits(8);

    switch(type) {
      case 0:
        // Only type 0 reads an extra 5-bit field before construction.
        feature = new PackedBits(id, bits.readBits(5));
        break;
      case 1:
        feature = new PointFeature(id);
        break;
      case 2:
        feature = new Outline();
        break;
      case 3:
        feature = new StringArrayItem(id);
        break;
      default:
        // Types 4 to 7 fit in the 3 bits but have no subclass, so they are logged and yield null.
        System.out.println(new StringBuffer().append(">>TileFeatureArg::loadFullArg invalid type: ").append(type).toString());
        return null;
    }
    feature.type = type;
    Layer layer = new Layer(new LayerDecoder());
    feature.parseArgs(type, bits, layer, null, false);

    return feature;
  }

  public int getType() {
    return type;
  }

  public final int getFeatureId() {
    return this.featureId;
  }

  public abstract boolean parseArgs(int type, BitBuffer bits, Layer layer, TileFeature parent, boolean flag);
}
