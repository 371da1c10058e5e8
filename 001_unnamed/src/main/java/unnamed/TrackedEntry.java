/*
 * Abstract entry bound to a ParserConnector, with a synchronized timestamp that touch() updates.
 * Subclasses supply process and finish. The helpers forward to the owner's connection callbacks
 * and to its tracker's disconnect.
 */
package unnamed;

abstract class TrackedEntry {

   final synchronized long getLastTouched() {
      return lastTouched;
   }

   protected TrackedEntry(ParserConnector owner) {
      this.owner = owner;
   }

   abstract void process();

   abstract void finish();

   private long lastTouched;
   protected final ParserConnector owner;

   protected final synchronized void touch() {
      lastTouched = System.currentTimeMillis();
   }

   protected final void detach() {
      owner.onConnectionOpened(this);
   }

   protected final void attach() {
      owner.onConnectionClosed(this);
   }

   protected final void flushOwner() {
      owner.tracker.disconnect();
   }

}
