/*
 * Keeps no reference to the given ScreenManager and holds no state.
 */
package unnamed;

// Action that does nothing when performed.
final class IdleHandlerB
    implements Action
{
    IdleHandlerB(ScreenManager manager) {
    }

    public final void execute() {
    }
}
