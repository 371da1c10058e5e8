package unnamed;

/** Callback for handling key events. */
public interface KeyHandler {

  /**
   * Handles a key event.
   *
   * @return true if the event was handled
   */
  boolean handleKey(int keyCode, int eventType);
}
