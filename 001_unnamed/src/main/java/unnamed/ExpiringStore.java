package unnamed;

public final class ExpiringStore extends WatchDogTask {
   private static Lifecycle defaultStore = null;

   public ExpiringStore() {
      super(defaultStore, 30000L);
      WatchDogManager.getInstance().register(this);
   }

   public static void setDefaultStore(Lifecycle store) {
      defaultStore = store;
   }
}
