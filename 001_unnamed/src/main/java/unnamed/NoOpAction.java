package unnamed;

public final class NoOpAction extends CommandItem2 {

   public final void execute() {
   }

}
