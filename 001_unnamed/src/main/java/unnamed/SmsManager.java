/*
 * Sends text messages and listens for incoming ones through the wireless messaging API, as a
 * single shared instance. Sending opens a fresh connection per message and turns I/O, security and
 * bad-argument failures into Marker codes. Receiving uses one static listener connection on a
 * fixed port. openListener stores that connection and registers this object, and each message
 * arriving on it, or pending push input found by the one-time check, is wrapped in an SmsReceiver
 * and submitted to the app's voice data store. After shutdown, the closed flag makes open and
 * close calls do nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsManager implements MessageListener {

    private final NavigationController app = NavigationController.getInstance();

    private final LaneImageFactory storage = app.getDataSource();
    private boolean closed = false;

    private static final SmsManager instance = new SmsManager();

    private static MessageConnection connection;                    //--- incoming listener connection
    private static boolean initialCheckPending = true;             //--- check for incoming SMS

    private SmsManager() {
        // Private constructor to enforce singleton
    }

    public static SmsManager getInstance() {
        return instance;
    }

    /**
     * Sends an SMS message
     */

    public final synchronized Marker sendSms(String address, String text) {

        return sendText(address, text);
    }

    /**
     * Handles the actual sending of the SMS
     */

    public static Marker sendText(String address, String text) {

        // The connection is closed in the finally block on every path, with close errors ignored.
        MessageConnection conn = null;
        try {
            String recipient = "sms://" +address;

            conn = (MessageConnection) Connector.open(recipient);
            TextMessage message = (TextMessage) conn.newMessage("text");
            message.setPayloadText(text);
            conn.send(message);
        } catch (InterruptedIOException e) {

            // Interrupted and other I/O failures both give code 1, a security refusal gives 2, and
            // a rejected address or argument gives 3; success returns Marker.NONE.
            return new Marker(1048576, 1);
        } catch (IOException e) {

            return new Marker(1048576, 1);
        } catch (SecurityException e) {

            return new Marker(1048576, 2);
        } catch (IllegalArgumentException e) {

            return new Marker(1048576, 3);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ignore) {
                }
            }
        }
        return Marker.NONE;
    }

    /**
     * Called when a new incoming message is received
     */

    public final void notifyIncomingMessage(MessageConnection messageConnection) {

        // Messages from any other connection are ignored.
        if (messageConnection == SmsManager.connection) {
            SmsReceiver sms = new SmsReceiver(SmsManager.connection, storage);
            app.getVoiceDataStore().submitWithPriority(sms, 0);
        }
    }

    /**
     * Checks once whether a push connection has input pending
     */

    public final void checkPendingPushes() {

        if (!initialCheckPending) return;

        initialCheckPending = false;

        // Passing true lists only the push connections that have input waiting.
        String[] connections = PushRegistry.listConnections(true);

        if (connections.length != 0) {
            notifyIncomingMessage(SmsManager.connection);
        }
    }

    /**
     * Closes the current connection
     */

    public final void closeConnection() {

        // Closes the connection but keeps the reference, so the static field still points at the
        // closed connection; only shutdown clears it.
        if (closed) return;

        try {
            if (SmsManager.connection != null) {
                SmsManager.connection.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Disposes of the current message connection
     */

    public final void disposeConnection() {

        if (closed) return;

        try {
            if (SmsManager.connection != null) {
                SmsManager.connection.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Opens a listener connection for incoming SMS messages
     */

    public final void openListener() {

        if (closed) return;

        try {
            String address = "sms://:16235";

            MessageConnection conn;
            // The new connection replaces the static one; if opening fails, the exception is
            // swallowed and the previous value stays.
            SmsManager.connection = conn = (MessageConnection) Connector.open(address);
            conn.setMessageListener(this);
        } catch (IOException e) {
        }
    }

    /**
     * Shuts down the SMS manager
     */

    public final void shutdown() {

        closed = true;

        if (SmsManager.connection != null) {

            try {
                SmsManager.connection.close();
            } catch (IOException e) {
            } finally {
                // Cleared in finally so the reference is dropped even when close throws.
                SmsManager.connection = null;
            }
        }
    }
}
