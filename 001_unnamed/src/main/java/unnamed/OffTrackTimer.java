/*
 * Sleeps five seconds and then sends the "off_track" event to its Positioning. An interrupt only
 * cuts the wait short, and the event is still sent.
 */
package unnamed;

final class OffTrackTimer implements Runnable {

    OffTrackTimer(Positioning positioning1) {
        positioning = positioning1;
    }

    public final void run() {
        try {
            Thread.sleep(5000L);
        }
        catch(InterruptedException ex) {
        }
        positioning.notifyEvent("off_track");
    }

    private final Positioning positioning;
}
