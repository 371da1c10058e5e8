package unnamed;

/**
 * Marks a screen that takes key input for a text box of its own (TextEntryForm); as a
 * KeyHandler it gets each key before its grid does.
 */
public interface KeyTarget extends KeyHandler {
}
