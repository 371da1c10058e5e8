package unnamed;

/**
 * Marks a screen that takes key input for a text box of its own (TextEntryForm).
 */
public interface KeyTarget {
}
