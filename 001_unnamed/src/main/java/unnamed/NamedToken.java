/*
 * Option that always uses the fixed string given at construction as its label.
 */
package unnamed;

public final class NamedToken extends ValueOption {

    private final String value;

    public NamedToken(String value) {
        super(true);
        this.value = value;
    }

    public final String getLabel() {
        return value;
    }

}
