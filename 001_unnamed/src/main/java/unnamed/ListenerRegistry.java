/*
 * Keeps a lock-guarded list of listeners and refreshes all of them whenever the subclass reports
 * it is ready. Adding a listener triggers such a pass at once, so a newcomer is refreshed
 * immediately if the source is already ready.
 */
package unnamed;

import java.util.Vector;

public abstract class ListenerRegistry
{
    private Vector listeners;

    public ListenerRegistry() {
        this.listeners = new Vector();
    }

    public final void addListener(final ReadyListener refreshable) {
        synchronized (this.listeners) {
            this.listeners.addElement(refreshable);
        }
        this.notifyListeners();
    }

    public final void removeListener(final ReadyListener refreshable) {
        synchronized (this.listeners) {
            this.listeners.removeElement(refreshable);
        }
    }

    public abstract boolean isReady();

    public abstract boolean canFire();

    protected final void notifyListeners() {
        if (this.isReady()) {
            // Holding the lock during the loop makes addListener and removeListener wait until
            // every refresh has returned.
            synchronized (this.listeners) {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    ((ReadyListener)this.listeners.elementAt(i)).refresh();
                }
            }
        }
    }
}
