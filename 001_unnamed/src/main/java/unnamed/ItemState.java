/*
 * Holds the display flags of one item, starting visible, enabled and expanded, with count 0.
 */
package unnamed;

public final class ItemState {
    public int count;
    public boolean enabled;
    public boolean visible;
    public boolean pressed;
    public boolean hidden;
    public boolean focused;
    public boolean expanded;
    int distance;
    String label;

    public ItemState() {
        count = 0;
        visible = true;
        // distance starts at the largest int value, 2147483647.
        distance = 2147483647;
        pressed = false;
        enabled = true;
        hidden = false;
        focused = false;
        expanded = true;
    }
}
