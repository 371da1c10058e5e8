/*
 * Each instance is a watchdog over the store set last by setDefaultStore, scheduled at creation,
 * so set the store first.
 */
package unnamed;

public final class ExpiringStore extends WatchDogTask {
   private static Lifecycle defaultStore = null;

   public ExpiringStore() {
      super(defaultStore, 30000L);
      TaskScheduler.getInstance().schedule(this);
   }

   public static void setDefaultStore(Lifecycle store) {
      defaultStore = store;
   }
}
