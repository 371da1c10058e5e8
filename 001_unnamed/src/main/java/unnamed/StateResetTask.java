/*
 * Action that clears the dirty flag of the map command screen it was built with, and does nothing
 * else.
 */
package unnamed;

final class StateResetTask
    implements Action
{

    private final MapCommandScreen screen;

    StateResetTask(MapCommandScreen mapScreen)
    {
        super();
        screen = mapScreen;
    }

    public final void execute()
    {
        BaseScreen4 basescreen4 = screen;
        boolean flag = false;
        MapCommandScreen mapScreen = (MapCommandScreen)basescreen4;
        basescreen4.dirty = flag;
    }
}
