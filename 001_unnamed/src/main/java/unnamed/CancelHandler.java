/*
 * Action that, when executed, asks the map controller's loader to handle action 35.
 */
package unnamed;

final class CancelHandler
    implements Action
{

    CancelHandler(MapController mapController)
    {
        this.mapController = mapController;
    }

    public final void execute()
    {
        mapController.loader.handleAction(35, true);
    }

    private final MapController mapController;
}
