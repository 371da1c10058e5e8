package unnamed;

/**
 * Marks an item that shows a text.
 */
public interface TextHolder {
}
