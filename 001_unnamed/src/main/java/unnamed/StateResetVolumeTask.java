package unnamed;

final class StateResetVolumeTask
    implements Action
{

    private final GameMenuScreen screen;

    StateResetVolumeTask(GameMenuScreen gamemenuscreen)
    {
        super();
        screen = gamemenuscreen;
    }

    public final void execute()
    {
        BaseScreen4 basescreen4 = screen;
        boolean flag = false;
        GameMenuScreen gamemenuscreen = (GameMenuScreen)basescreen4;
        basescreen4.dirty = flag;
        GameMenuScreen.getGame().handleAction(20, true);
    }
}
