/*
 * Callback that may clear settings option 0, then schedules a RecordEntry for its PlaceRecord on
 * the route timer.
 */
package unnamed;

public final class RouteToPlaceCallback implements Callback {
    private PlaceRecord controller;
    
    public RouteToPlaceCallback(PlaceRecord val){
        controller = val;
    }

    public final void invoke() {
        NavigationController nav = NavigationController.getInstance();
        ScreenManager st = nav.getSettingsStore();
        // Option 0 is cleared when no update is needed, or when the current action is 0x22 and the
        // settings are disabled.
        if (!st.isInForeground()
            || (ScreenManager.getCurrentAction()  == 0x22
                && !nav.getSettingsStore().isReady())) {
            nav.getSettingsStore().handleAction(0, false);
        }
        MapController proc = nav.getRouteTimer();
        proc.setPoints(proc.unsetPoint, new RecordEntry(controller));        
    }
}
