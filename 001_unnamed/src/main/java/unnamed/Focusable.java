package unnamed;

/**
 * Marks an item that can take the focus.
 */
public interface Focusable {
}
