/*
 * Plain mutable record of a point with weight, flag bits and a long stamp; the constructor sets
 * only x and y.
 */
package unnamed;

public final class KeyFrame {

    public int x;
    public int y;
    public float weight;
    public short flags;
    public long stamp;

    public KeyFrame(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
