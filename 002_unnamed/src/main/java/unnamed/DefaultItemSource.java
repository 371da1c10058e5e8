package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The device GPS source: an external Bluetooth GPS receiver whose serial-port URL
 * (btspp://address:channel) the Bluetooth pairing stored in AppSettings.mapStyle. The NMEA text it
 * sends is handed to parseRecord; status is 1 while the link is open.
 */
public final class DefaultItemSource extends GpsProvider implements Runnable {
    /** reopen the link when it drops while the source is active */
    private final boolean reconnect;
    /** ask for an authenticated link */
    private final boolean authenticate;
    /** true means idle, as in DatagramListener: setPosition clears it, activate sets it */
    private boolean stopped = true;
    private Thread thread;
    private StreamConnection connection;
    private InputStream input;

    public DefaultItemSource(boolean reconnect, boolean authenticate) {
        this.reconnect = reconnect;
        this.authenticate = authenticate;
    }

    /** starts receiving, unless a receiving thread already runs */
    public final void setPosition(int interval) {
        if (!stopped) {
            return;
        }
        stopped = false;
        thread = new Thread(this);
        thread.setPriority(5);
        thread.start();
    }

    /** stops receiving; closing the link unblocks a pending read */
    public final void activate() {
        stopped = true;
        closeConnection();
        thread = null;
    }

    public final void run() {
        byte[] buffer = new byte[256];
        do {
            String url = AppSettings.mapStyle;
            if (url != null && url.startsWith("btspp://")) {
                try {
                    if (authenticate) {
                        url = url + ";authenticate=true";
                    }
                    connection = (StreamConnection) Connector.open(url);
                    input = connection.openInputStream();
                    refresh();
                    status = 1;
                    int n;
                    while (!stopped && (n = input.read(buffer, 0, buffer.length)) != -1) {
                        parseRecord(buffer, n);
                    }
                } catch (Throwable e) {
                }
                closeConnection();
            }
            if (!stopped && reconnect) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }
            }
        } while (!stopped && reconnect);
        stopped = true;
    }

    private void closeConnection() {
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
            }
            input = null;
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
            }
            connection = null;
        }
        status = 0;
    }
}
