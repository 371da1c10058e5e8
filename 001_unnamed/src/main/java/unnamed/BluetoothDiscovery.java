/*
 * Starts a Bluetooth scan on a background thread and, once url holds a non-empty string, supplies
 * a ParserConnector over that url as its position provider. start3 and cancel both lock this
 * object. cancel also works through the scanner's own monitor: it marks the scanner cancelled,
 * stops its inquiry and each recorded service search, then wakes any thread waiting on the
 * scanner.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;

public final class BluetoothDiscovery extends PositionSource {
    public String            url  = "";
    public String            name = "";
    private BluetoothScanner discovery;
    
    public final int getPriority() {
        return 2;
    }

    protected BluetoothDiscovery(int count, PositionTracker pm) {
        super(2, pm);
    }

    protected final boolean canRun() {
        return url != null && !url.equals("");
    }

    protected final PositionProvider createView() {
        return new ParserConnector(handler, url, 1, 10000, 5000, 5);
    }

    public final synchronized void start3(StatusListener state) throws BluetoothStateException {
        // The earlier scan is cancelled and the handler disconnected before the new scanner
        // replaces the field.
        cancel();
        handler.disconnect();
        BluetoothScanner discovery = new BluetoothScanner(state);
        new Thread(discovery, "DeviceStorage").start();
        this.discovery = discovery;
    }

    public final synchronized void cancel() {
        if (discovery != null) {
            final BluetoothScanner discovery = this.discovery;
            synchronized (discovery) {
                discovery.cancelled = true;
            }

            discovery.agent.cancelInquiry(discovery);

            // Ids are copied under the scanner's lock so the cancel calls below run without
            // holding it; entries of -1 are skipped.
            int[] searchIds = new int[discovery.maxSearches];
            synchronized (discovery) {
                System.arraycopy(discovery.searchIds, 0, searchIds, 0,
                        discovery.searchIds.length);
            }
            for (int i = 0; i < searchIds.length; i++) {
                final int searchId = searchIds[i];
                if (searchId != -1) {
                    discovery.agent.cancelServiceSearch(searchId);
                }
            }

            synchronized (discovery) {
                discovery.notifyAll();
            }
        }
    }
}
