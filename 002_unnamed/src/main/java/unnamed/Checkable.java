package unnamed;

/**
 * Checkable element.
 */
public interface Checkable {

    /**
     * Check if checked.
     *
     * @return true if checked
     */
    boolean isChecked();
}
