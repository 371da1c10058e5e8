/*
 * Starts and stops a platform LocationProvider and reports each step to a PositionTracker as a
 * numeric state. start2 reports 1 before asking for a provider; a successful request hands the
 * provider to a ThreadedLocationListener, a missing provider or LocationException reports 4, and a
 * SecurityException reports 6. stop releases the listener and provider and reports 0.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class LocationTracker implements PositionProvider {
    private PositionTracker listener;
    private LocationFixHandler locationHandler;
    private LocationProvider provider;
    private Criteria criteria;

    public LocationTracker(PositionTracker listener, Criteria criteria) {
        this.listener = listener;
        this.criteria = criteria;
        // A null criteria is replaced by a default Criteria, so the provider request always has
        // one.
        if (this.criteria == null) {
            criteria = new Criteria();
            this.criteria = criteria;
        }
    }

    public final void start2() {
        Host host;
        // When the host's byte 3 equals -128, state 6 is reported without asking for a provider.
        if ((host = listener.getHost()).getByte((short) 3) == -128) {
            listener.updateState(this, 6);
            return;
        }
        try {
            listener.updateState(this, 1);
            provider = LocationProvider.getInstance(criteria);
            if (provider != null) {
                PositionTracker tracker = listener;
                ThreadedLocationListener handler;
                locationHandler = handler = new ThreadedLocationListener(tracker, this);
                // The handler receives the provider's current state before it starts listening.
                handler.storeState(provider.getState());
                locationHandler.startProvider(provider);
                return;
            }
            listener.updateState(this, 4);
            return;
        } catch (LocationException le) {
            listener.updateState(this, 4);
            return;
        } catch (SecurityException se) {
            listener.updateState(this, 6);
            return;
        }
    }

    /**
     * Fields are cleared after release, so a second call only reports state 0 again.
     */
    public final void stop() {
        if (locationHandler != null) {
            locationHandler.stopProvider(provider);
            locationHandler = null;
        }
        if (provider != null) {
            provider.reset();
            provider = null;
        }
        if (listener != null) {
            listener.updateState(this, 0);
        }
    }
}
