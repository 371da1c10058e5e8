/*
 * Action tied to an InfoScreen. It goes back only when the owner's pendingAction is 1, and it
 * always calls needsData.
 */
package unnamed;

final class TimeoutHandler
  implements Action
{
  private final InfoScreen owner;

  TimeoutHandler(InfoScreen owner)
  {
    this.owner = owner;
  }

  public final void execute() {
    if (this.owner.pendingAction == 1) {
      // The flag is cleared before going back, so running this action again does not go back a
      // second time.
      this.owner.pendingAction = 0;
      this.owner.goBackAction();
    }
    this.owner.needsData();
  }
}
