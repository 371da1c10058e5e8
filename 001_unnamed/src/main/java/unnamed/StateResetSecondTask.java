package unnamed;

final class StateResetSecondTask
    implements Action
{

    private final MapCommandScreen screen;

    StateResetSecondTask(MapCommandScreen gamemenuscreen)
    {
        super();
        screen = gamemenuscreen;
    }

    public final void execute()
    {
        BaseScreen4 basescreen4 = screen;
        boolean flag = false;
        MapCommandScreen gamemenuscreen = (MapCommandScreen)basescreen4;
        basescreen4.dirty = flag;
    }
}
