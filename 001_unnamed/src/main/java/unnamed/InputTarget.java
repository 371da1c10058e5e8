package unnamed;

/**
 * Callback interface for key and pointer events.
 */
public interface InputTarget {
    /**
     * Called when a key is pressed.
     * @param keyCode the integer code of the pressed key
     */
    void onKeyPressed(int keyCode);

    /**
     * Called when a key is released.
     * @param keyCode the integer code of the released key.
     */
    void onKeyReleased(int keyCode);

    /**
     * Called when a key is held down and repeated.
     * @param keyCode the integer code of the repeated key.
     */
    void onKeyRepeated(int keyCode);

    /**
     * Handles a pointer (touch/mouse) press event.
     * @param x the x-coordinate of the press
     * @param y the y-coordinate of the press
     * @return the handler's result
     */
    boolean onPointerPressed(int x, int y);

    /**
     * Handles a pointer (touch/mouse) drag event.
     * @param x the x-coordinate of the drag
     * @param y the y-coordinate of the drag
     * @return the handler's result
     */
    boolean onPointerDragged(int x, int y);

    /**
     * Handles a pointer (touch/mouse) release event.
     * @param x the x-coordinate of the release
     * @param y the y-coordinate of the release
     * @return the handler's result
     */
    boolean onPointerReleased(int x, int y);
}
