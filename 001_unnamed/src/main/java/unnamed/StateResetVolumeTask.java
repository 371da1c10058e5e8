/*
 * Action that clears the map command screen's dirty flag and then asks the shared navigator to
 * handle action 20.
 */
package unnamed;

final class StateResetVolumeTask
    implements Action
{

    private final MapCommandScreen screen;

    StateResetVolumeTask(MapCommandScreen mapScreen)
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
        MapCommandScreen.getNavigator().handleAction(20, true);
    }
}
