/*
 * Confirm action of the hardware-key error dialog. Without hardware keys the device cannot be
 * activated, so confirming ends the application.
 */
package unnamed;

final class RefreshTask implements Action {
    private final HardwareKeysMenu owner;

    RefreshTask(HardwareKeysMenu owner) {
        this.owner = owner;
    }

    public final void execute() {
        owner.core.exitApp();
    }
}
