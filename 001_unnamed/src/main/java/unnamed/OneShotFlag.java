/*
 * A flag that fire sets and announces to listeners; isReady stays true afterward, while canFire
 * always returns false.
 */
package unnamed;

public final class OneShotFlag extends ListenerRegistry {
    private boolean fired;

    OneShotFlag() {
    }

    public final synchronized void fire() {
        fired = true;
        notifyListeners();
    }

    public final synchronized boolean isReady() {
        return fired;
    }

    public final synchronized boolean canFire() {
        return false;
    }
}
