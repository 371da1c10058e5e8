/*
 * Plain mutable record of a point with a speed, a heading in degrees and a time in milliseconds;
 * the constructor sets only x and y.
 */
package unnamed;

public final class KeyFrame {

    public int x;
    public int y;
    public float speed;
    public short heading;
    public long time;

    public KeyFrame(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
