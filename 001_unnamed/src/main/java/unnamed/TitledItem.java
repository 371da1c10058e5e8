/*
 * Property whose value is the label of the wrapped ValueOption, fetched on each getValue call; the
 * package constructor delegates with marker 0.
 */
package unnamed;

final class TitledItem extends PlatformProperty {
    private final ValueOption item;

    private TitledItem(int index, ValueOption item, byte marker) {
        super(index);
        this.item = item;
    }

    public final String getValue() {
        return item.getLabel();
    }

    TitledItem(int index, ValueOption item) {
        this(index, item, (byte) 0);
    }
}
