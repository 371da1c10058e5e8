/*
 * Polls an EventSource every 30 seconds on its own thread and passes each new non-null value to
 * every registered Consumer. accept drives the lifecycle from an int state: 3 stops polling and
 * any other value starts it. Listeners run while this object's lock is held, so getValue,
 * isRunning, start4 and stop wait until a delivery finishes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class PollingWatcher implements IntListener, Runnable {
    public Vector     listeners;
    private EventSource source;
    private InputEvent     lastValue;
    private volatile boolean  running = false;
    private volatile Thread   poller;
    private boolean           changed = false;

    public PollingWatcher(EventSource source) {
        this.source = source;
        listeners = new Vector();
    }

    public final void addListener(Consumer card) {
        listeners.addElement(card);
    }

    public final void run() {
        // The thread also exits once poller names another thread, so a thread from an earlier
        // start stops after a newer one is started.
        while (running && poller == Thread.currentThread()) {
            final InputEvent currValue = source.poll();
            synchronized (this) {
                if ((currValue != null)
                        && (!currValue.equals(lastValue) || changed)) {
                    this.lastValue = currValue;
                    for (Enumeration it = listeners.elements(); it
                            .hasMoreElements();) {
                        final Consumer consumer = (Consumer) it.nextElement();
                        consumer.accept(currValue);
                    }
                    changed = false;
                }
            }
            final long timeout = 30000;
            try {
                // stop only clears the flag, so a stopped thread can sleep up to 30 seconds before
                // it exits.
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
            }
        }
    }

    public final synchronized InputEvent getValue() {
        return lastValue;
    }

    public final synchronized boolean isRunning() {
        return running;
    }

    public final synchronized void start4() {
        if (!running) {
            poller = new Thread(this);
            running = true;
            changed = true;
            poller.start();
        }
    }

    public final synchronized void stop() {
        running = false;
    }

    public final void accept(int sourceState) {
        if (sourceState == 3) {
            stop();
        } else {
            start4();
        }
    }
}
