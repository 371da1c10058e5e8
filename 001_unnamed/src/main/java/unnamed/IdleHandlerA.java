/*
 * The ScreenManager argument is not stored, so instances hold no state.
 */
package unnamed;

// Action that does nothing when performed.
final class IdleHandlerA
    implements Action
{
    IdleHandlerA(ScreenManager manager) {
    }

    public final void execute() {
    }
}
