/*
 * Abstract screen whose needsData answers false unless a subclass overrides it.
 */
package unnamed;

public abstract class RouteableItem extends BaseScreen4 {

   public boolean needsData() {
      return false;
   }
}
