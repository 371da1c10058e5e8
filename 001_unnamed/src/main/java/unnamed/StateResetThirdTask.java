package unnamed;

final class StateResetThirdTask
    implements Action
{

    private final GameMenuScreen screen;

    StateResetThirdTask(GameMenuScreen gamemenuscreen)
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
    }
}
