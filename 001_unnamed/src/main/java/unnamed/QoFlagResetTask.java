/*
 * Action that, when executed, clears the dirty flag of the screen passed to its constructor.
 */
package unnamed;

final class QoFlagResetTask
    implements Action
{

    private final BaseScreen4 screen;

    QoFlagResetTask(BaseScreen4 baseScreen4)
    {
        super();
        screen = baseScreen4;
    }

    public final void execute()
    {
        BaseScreen4 basescreen4 = screen;
        boolean flag = false;
        BaseScreen4 baseScreen4 = basescreen4;
        basescreen4.dirty = flag;
    }
}
