/*
 * Finishes a pending add. When pendingAction is 2, it resets to 0; if the connection is a
 * FavoriteList, the item is stored as a favorite, pendingAction becomes 1, and a dialog built from
 * resources 430 and 678 is shown. The screen is refreshed in every case.
 */
package unnamed;

final class LoadCompleteAction implements Action {

   private final InfoScreen owner;

   LoadCompleteAction(InfoScreen infoPanel) {
      this.owner = infoPanel;
   }

   public final void execute() {
      if (owner.pendingAction == 2) {
         owner.pendingAction = 0;
         if (owner.connection instanceof FavoriteList) {
            FavoriteList infoSource = (FavoriteList) owner.connection;
            infoSource.addFavorite((FavoriteEntry) owner.item);
            owner.pendingAction = 1;
            String title = BaseScreen4.resources.get((short) 430);
            String message = BaseScreen4.resources.get((short) 678);
            owner.needsData();
            BaseScreen4.navigator.show(DialogFactory.getInstance().createDialog(title, message, owner.listener, false));
         }
      }
      owner.refreshScreen();
   }

}
