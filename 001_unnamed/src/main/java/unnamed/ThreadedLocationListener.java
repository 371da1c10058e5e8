/*
 * Receives JSR-179 location and state callbacks and hands them to a worker thread that runs while
 * the provider is active. Callback methods store the latest location or state under the object's
 * lock and notify. The worker waits in takeLocation, passes each location to handleLocation, and
 * reports a state through handleStatus only when it differs from the last one reported.
 * startProvider must come before stopProvider, which unregisters the listener and ends the loop.
 */
package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

final class ThreadedLocationListener extends LocationFixHandler
  implements LocationListener
{
  private Location lastLocation;
  /**
   * Integer.MIN_VALUE is not a provider state and equals the initial lastReportedState, so no
   * status is reported until a real state arrives.
   */
  private int providerState = -2147483648;

  private boolean running;

  private volatile int lastReportedState = -2147483648;

  protected ThreadedLocationListener(PositionTracker host, LocationTracker listener)
  {
    super(host, listener);
  }

  public final void locationUpdated(LocationProvider provider, Location location) {
    storeLocation(location, provider);
  }

  public final void providerStateChanged(LocationProvider provider, int newState) {
    storeState(newState);
  }

  private synchronized void storeLocation(Location location, LocationProvider provider)
  {
    this.lastLocation = location;
    if (provider != null) {
      this.providerState = provider.getState();
    }
    notifyAll();
  }

  synchronized void storeState(int newState) {
    this.providerState = newState;
    notifyAll();
  }

  /**
   * Blocks until a location is stored, a state is not yet reported, or the provider stops. The
   * stored location is then taken and cleared, so the result is null when the wake-up was not a
   * location.
   */
  private synchronized Location takeLocation() {
    while ((this.lastLocation == null) && 
      (this.providerState == this.lastReportedState) && 
      (this.running)) {
      try { wait(); }
      catch (InterruptedException e)
      {
      }
    }
    Location location = this.lastLocation;
    this.lastLocation = null;
    return location;
  }

  final void startProvider(LocationProvider provider) {
    // Asks for updates every second, with the default timeout and maximum age.
    provider.setLocationListener(this, 1, -1, -1);
    this.running = true;
    new Thread(this).start();
  }

  final void stopProvider(LocationProvider provider) {
    provider.setLocationListener(null, -1, -1, -1);
    synchronized(this) {
      // Clearing running and notifying wakes the worker inside takeLocation so that its loop can
      // end.
      this.lastLocation = null;
      this.running = false;
      notifyAll();
    }
  }

  public final void run()
  {
    while (this.running) {
      ThreadedLocationListener provider = this;
      Location location;
      if ((location = takeLocation()) != null) {
        provider.handleLocation(location, provider.providerState);
      }
      provider = this;
      // A changed state is reported only while the sink's state is not 10. lastReportedState is
      // updated only after handleStatus runs.
      if ((provider.providerState != provider.lastReportedState) && (provider.sink.getState() != 10)) {
        provider = this;
        int state = provider.providerState;
        provider.handleStatus(state);
        this.lastReportedState = state;
      }
    }
  }
}
