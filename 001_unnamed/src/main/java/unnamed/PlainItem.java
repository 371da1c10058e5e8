/*
 * The platform value that none of the system property names provided: not visible, no value.
 */
package unnamed;

final class PlainItem extends ValueOption {

    PlainItem() {
        super(false);
    }

    public final String getLabel() {
        return null;
    }
}
