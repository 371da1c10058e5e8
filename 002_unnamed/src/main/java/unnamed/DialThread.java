/*
 * Background thread that waits briefly, then asks the hosting MIDlet to open the number through
 * platformRequest, prefixing "tel:" when the type is 0. If the request returns normally and
 * notifyOnDial is set, it marks the host's storage dirty. If the request throws, it adds the error
 * text as a storage entry, provided there is one.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

final class DialThread extends Thread {
    private final byte type;
    private final String number;
    private final boolean notifyOnDial;
    private final String errorText;
    private final BaseMidlet midletHost;

    DialThread(BaseMidlet host, byte type, String number, boolean notifyOnDial, String errorText) {
        this.midletHost = host;
        this.type = type;
        this.number = number;
        this.notifyOnDial = notifyOnDial;
        this.errorText = errorText;
    }

    public final void run() {
        try {
            // The 300 ms pause delays the request; an interrupt only cuts the wait short and the
            // request still runs.
            Thread.sleep(300L);
        } catch (InterruptedException ignored) {
        }

        try {
            // Type 0 turns "5551234" into "tel:5551234"; any other type passes the number through
            // unchanged.
            String prefix = (type == 0) ? "tel:" : "";
            ((MIDlet) midletHost).platformRequest(prefix + number);

            boolean dialed = notifyOnDial;
            if (dialed) {
                AppController data = midletHost.storage;
                data.setDirty(dialed);
            }
        } catch (Exception ex) {
            // A null errorText makes a failed request silent.
            if (errorText != null) {
                AppController data = midletHost.storage;
                data.addEntry((String) null, errorText, (byte) 4);
            }
        }
    }
}
