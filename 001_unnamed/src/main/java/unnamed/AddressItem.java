package unnamed;

/**
 * A search hit of search_item_type 3 (kind 0) or 4 (kind 1).
 */
public final class AddressItem extends SearchHit {
    public final int kind;

    public AddressItem(int kind, String itemId, String name, String description, int lat, int lon) {
        super(itemId, name, description, lat, lon);
        this.kind = kind;
    }
}
