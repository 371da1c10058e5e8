package unnamed;

/*
 * Screen rectangle given by two corners: left/top is the first corner and right/bottom the
 * second, as the map renderer projects them (top may lie below bottom on screen).
 */
public class RectArea {

    int left;
    int top;
    int right;
    int bottom;

    public RectArea(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
