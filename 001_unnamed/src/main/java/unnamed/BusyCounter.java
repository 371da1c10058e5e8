/*
 * acquire and release change one shared count under the object's lock. isBusy is true only while
 * that count is above zero, and isActive is also true while enabled is set. handle sets enabled to
 * whether the reader is non-null. Nothing stops the count from going negative, and a negative
 * count reads as not busy.
 */
package unnamed;

// Counts in-flight operations; reports activity while any are running
// or while the enabled flag is set.
public final class BusyCounter {
    private boolean enabled;
    private int activeCount;

    BusyCounter() {}

    public final synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final synchronized void acquire(int count) {
        this.activeCount += count;
    }

    final synchronized void release(int itemCount) {
        this.activeCount -= itemCount;
    }

    private synchronized boolean isEnabled() {
        return this.enabled;
    }

    public final synchronized boolean isBusy() {
        if (this.activeCount > 0) {
            return true;
        }

        return false;
    }

    public final synchronized boolean isActive() {
        if(!this.isBusy() && !this.isEnabled()) {
            return false;
        }

        return true;
    }
    
    final synchronized void handle(CountingReader event) {
        this.enabled = event != null;
    }    

}
