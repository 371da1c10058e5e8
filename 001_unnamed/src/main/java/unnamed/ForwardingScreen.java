/*
 * Stores the chosen key in the shared context, then returns to the previous screen.
 */
package unnamed;

public abstract class ForwardingScreen extends BaseScreen4 {
   protected final void handleEvent(NamedKey key) {
      this.context.setSelectedKey(key);
      this.goBackAction();
   }
}
