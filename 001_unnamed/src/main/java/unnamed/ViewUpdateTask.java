/*
 * Action that, when executed, asks its screen manager to handle action 8 with false.
 */
package unnamed;

final class ViewUpdateTask
    implements Action
{

    private final ScreenManager manager;

    ViewUpdateTask(PendingRequest pendingrequest, ScreenManager screenmanager)
    {
        super();
        manager = screenmanager;
    }

    public final void execute()
    {
        manager.handleAction(8, false);
    }
}
