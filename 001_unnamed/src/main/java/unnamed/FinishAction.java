/*
 * Marks the owning InfoScreen as needing data, then refreshes it.
 */
package unnamed;

final class FinishAction implements Action {

   private final InfoScreen parent;

   FinishAction(InfoScreen parent) {
      this.parent = parent;
   }

   public final void execute() {
      parent.needsData();
      parent.refreshScreen();
   }

}
