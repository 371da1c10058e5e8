/*
 * Runnable that, when run, reports the stored route to the navigation controller's route timer as
 * a loaded path.
 */
package unnamed;

final class DeferredShowTask implements Runnable {
   private final NavRoute target;

   DeferredShowTask(AlertInfo owner, NavRoute target) {
      this.target = target;
   }

   public final void run() {
      NavigationController.getInstance().getRouteTimer().onPathLoaded(this.target, true);
   }
}
