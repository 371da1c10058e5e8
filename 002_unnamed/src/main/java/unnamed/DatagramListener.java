/*
 * Listens for UDP datagrams on local port 5002 on a background thread and hands each payload and
 * its length to parseRecord. setPosition starts a worker, while activate and stop end it by
 * setting running back to true, closing the shared connection and clearing thread. The worker
 * checks, under the object lock, that it is still the current thread before it takes over
 * connection. status is set to 1 before each receive and to 0 whenever the connection is closed.
 */
package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public final class DatagramListener extends GpsProvider implements Runnable {
    private volatile Thread thread = null;
    private volatile boolean running = true;
    private int port;
    private DatagramConnection connection;

    private DatagramListener(int port) {
        this.port = 5002;
    }

    public DatagramListener() {
        this(5002);
    }

    /**
     * running being true means no worker is active, so a second call while a worker runs does
     * nothing.
     */
    public final synchronized void setPosition(int interval) {
        if (!running) {
            return;
        }
        // running is cleared before the thread starts so that the worker's loop condition holds
        // when it first checks it.
        running = false;
        thread = new Thread(this);
        thread.setPriority(5);
        thread.start();
    }

    public final synchronized void activate() {
        running = true;
        closeConnection();
        thread = null;
    }

    final public void run() {
        Thread self = Thread.currentThread();
        DatagramConnection conn;
        try {
            conn = (DatagramConnection) Connector.open((new StringBuffer()).append("datagram://:").append(port).toString());
        } catch (Exception e) {
            closeConnection();
            return;
        }
        // If activate cleared or replaced thread while the socket was opening, this worker closes
        // its own connection and exits without touching the shared field.
        synchronized (this) {
            if (thread != self) {
                release(conn);
                return;
            }
            connection = conn;
        }
        byte[] buffer = new byte[1024];
        Datagram datagram;
        try {
            datagram = conn.newDatagram(buffer, buffer.length);
        } catch (Exception e) {
            release(conn);
            return;
        }
        // The loop ends once running is set or thread no longer points at this worker, checked
        // after each receive returns or throws. Errors from receive or parseRecord are swallowed
        // and the loop tries again.
        while (!running && thread == self) {
            try {
                datagram.reset();
                datagram.setLength(1024);
                super.status = 1;
                conn.receive(datagram);
                parseRecord(datagram.getData(), datagram.getLength());
            } catch (Throwable e) {
            }
        }
        release(conn);
    }

    /**
     * Goes through closeConnection only when conn is the shared connection, so the field and
     * status are reset. Otherwise it closes conn alone and leaves the current connection alone.
     */
    private synchronized void release(DatagramConnection conn) {
        if (connection == conn) {
            closeConnection();
        } else {
            try {
                ((Connection) conn).close();
            } catch (Exception e) {
            }
        }
    }

    private void closeConnection() {
        if (connection != null) {
            try {
                ((Connection) connection).close();
            } catch (Exception e) {
            }
            connection = null;
        }
        // status drops to 0 even when no connection was open.
        super.status = 0;
    }

    public final void stop() {
        activate();
    }
}
