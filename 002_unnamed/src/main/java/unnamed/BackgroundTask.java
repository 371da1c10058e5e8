/*
 * Runs a subclass's execute step once on its own thread, then calls onSuccess or onFailure with
 * its result unless a cancel has been recorded. The started, accepting and cancel flags are read
 * and written while holding the lock of the host request's listener object, which run, cancel and
 * waitForStart all share.
 */
package unnamed;

public abstract class BackgroundTask extends Thread {
    protected boolean cancelRequested;
    protected boolean accepting;
    private boolean started;
    private volatile long startedAt;
    private final RemoteRequest host;

    public abstract boolean execute();
    public abstract void onSuccess();
    public abstract void onFailure();
    public abstract void onCancel();

    BackgroundTask(RemoteRequest host) {
        this.host = host;
        this.cancelRequested = false;
        this.accepting = true;
        this.started = false;
        this.startedAt = 0L;
    }

    /**
     * Polls every 300 ms until the task starts or timeout ms have passed, then always sleeps 3
     * more seconds.
     */
    public final void waitForStart(int timeout) {
        int waited = 0;

        while(waited < timeout) {
            synchronized(this.host.listener) {
                if (this.started) {
                    break;
                }
            }

            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
            }

            waited += 300;
        }

        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }

    }

    /**
     * Records the request only while accepting is true, and reports whether it did. A cancel
     * recorded before run starts skips execute; one recorded during execute drops both result
     * callbacks.
     */
    public final boolean cancel() {
        synchronized(this.host.listener) {
            if (this.accepting) {
                this.cancelRequested = true;
                return true;
            } else {
                return false;
            }
        }
    }

    public void run() {
        synchronized(this.host.listener) {
            this.startedAt = System.currentTimeMillis();
            this.started = true;
            this.accepting = true;
        }

        if (!this.cancelRequested) {
            boolean succeeded = this.execute();
            // Checked again under the lock after execute returns, because cancel may have been
            // called while execute was running.
            synchronized(this.host.listener) {
                if (this.cancelRequested) {
                    return;
                }
            }

            if (succeeded) {
                this.onSuccess();
            } else {
                this.onFailure();
            }

        }
    }
}
