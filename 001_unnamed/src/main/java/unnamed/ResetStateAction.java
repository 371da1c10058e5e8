/*
 * Resets the owning screen's pendingAction from 1 to 0 and leaves any other value unchanged.
 */
package unnamed;

final class ResetStateAction implements Action {

   private final InfoScreen owner;

   ResetStateAction(InfoScreen infoPanel) {
      this.owner = infoPanel;
   }

   public final void execute() {
      if (owner.pendingAction == 1)
         owner.pendingAction = 0;
   }

}
