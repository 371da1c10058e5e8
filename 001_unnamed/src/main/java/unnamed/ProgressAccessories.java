/*
 * Makes the progress accessories (ProgressAccessory) that wait and cancel dialogs show. The
 * factory is the one the screen manager installs when it starts.
 */
package unnamed;

public final class ProgressAccessories {

    private static final ProgressAccessories instance = new ProgressAccessories();

    private ProgressBarFactory factory;

    private ProgressAccessories() {
    }

    public static ProgressAccessories getInstance() {
        return instance;
    }

    public final void setServiceFactory(ProgressBarFactory factory) {
        this.factory = factory;
    }

    /**
     * A new accessory for one dialog.
     */
    public final ProgressAccessory getConnectionContext() {
        return factory.createConnection();
    }
}
