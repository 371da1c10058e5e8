package unnamed;

/**
 * Watches the items added to a ComponentListScreen; while one is set, the list keeps the added items.
 */
public interface ItemObserver {
}
