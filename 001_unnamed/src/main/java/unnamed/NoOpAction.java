/*
 * Command with a label, type and priority that does nothing when executed.
 */
package unnamed;

public final class NoOpAction extends ExecutableCommand {

   public NoOpAction(String label, int type, int priority) {
      super(label, type, priority);
   }

   public final void execute() {
   }

}
