package unnamed;

/**
 * The soft-key labels of the framework: the OK and back labels, the cancel label shown while the
 * more menu is open, the select label and the label of the more (options) key.
 */
public final class SoftKeys {
    public final String okLabel;
    public final String label;
    public final String cancelLabel;
    public final String selectLabel;
    public final String menuLabel;

    public SoftKeys(String okLabel, String backLabel, String cancelLabel, String selectLabel, String menuLabel) {
        this.okLabel = okLabel;
        this.label = backLabel;
        this.cancelLabel = cancelLabel;
        this.selectLabel = selectLabel;
        this.menuLabel = menuLabel;
    }
}
