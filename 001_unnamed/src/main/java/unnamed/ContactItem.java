package unnamed;

/**
 * A search hit of search_item_type 1.
 */
public final class ContactItem extends SearchHit {
    public ContactItem(String itemId, String name, String description, int lat, int lon) {
        super(itemId, name, description, lat, lon);
    }
}
