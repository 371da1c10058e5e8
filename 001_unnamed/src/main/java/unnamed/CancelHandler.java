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
        mapController.loader.request(35, true);
    }

    private final MapController mapController;
}
