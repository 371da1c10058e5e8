/*
 * A RectArea carrying a text and a Tile target; the t argument is not stored.
 */
package unnamed;

public final class ListEntry extends RectArea {
    String  text;
    Tile    target;

    public ListEntry(int x, int y, int width, int height, String text,
                     Tile target, int t) {
        super(x, y, width, height);
        this.text = text;
        this.target = target;
    }
}
