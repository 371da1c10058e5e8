package unnamed;

public final class NoOpAction extends CommandItem2 {

   public NoOpAction(String label, int type, int priority) {
      super(label, type, priority);
   }

   public final void execute() {
   }

}
