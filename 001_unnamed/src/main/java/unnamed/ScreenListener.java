/*
 * Callbacks a screen receives: selection with a drawing surface, scrolling by direction and speed,
 * opening and closing.
 */
package unnamed;

public interface ScreenListener {
    public void onSelect(DrawingSurface canvas);
    public void onScroll(int direction, int speed);
    public void onOpen();
    public void onClose();
}
