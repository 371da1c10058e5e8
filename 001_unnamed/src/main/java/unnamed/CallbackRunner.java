/*
 * Runnable that, when run, calls saveSettings on the stored RmsStorage with the stored
 * NavigationController, so a settings save can be handed to code that runs Runnables.
 */
package unnamed;

public final class CallbackRunner implements java.lang.Runnable
{
  private NavigationController target;
  private RmsStorage owner;

  public CallbackRunner(NavigationController target, RmsStorage owner) {
    this.target = target;
    this.owner = owner;
  }

  public final void run() {
    owner.saveSettings(target);
  }
}
