/*
 * Holds position, offset and selected, and setup resets them to 0, 0 and -1.
 */
package unnamed;

public class PositionState extends SetupBase {

    public int position;
    public int offset;
    public int selected;

    public final void setup() {
        this.offset = 0;
        this.position = 0;
        this.selected = -1;
    }
}
