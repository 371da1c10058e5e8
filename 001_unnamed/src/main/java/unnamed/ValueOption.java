/*
 * A platform value that may be absent. visible tells whether the value was found on this device;
 * getLabel gives the value itself.
 */
package unnamed;

public abstract class ValueOption {

    public final boolean visible;

    protected ValueOption(boolean visible) {
        this.visible = visible;
    }

    public abstract String getLabel();
}
