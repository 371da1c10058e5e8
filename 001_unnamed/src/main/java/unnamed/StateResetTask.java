package unnamed;

final class StateResetTask
    implements Action
{

    private final GameMenuScreen screen;

    StateResetTask(GameMenuScreen gamemenuscreen)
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
