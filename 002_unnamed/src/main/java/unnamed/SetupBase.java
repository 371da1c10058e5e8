/*
 * Base class whose constructor calls setup(), so setup runs before a subclass's own field
 * initializers.
 */
package unnamed;

public abstract class SetupBase {

    public int primaryIndex = 0;
    public int secondaryIndex = 0;
    public byte mode;

    public SetupBase() {
        this.setup();
    }

    public abstract void setup();
}
