/*
 * Shared base for map screens that connects the engine's map view to dialogs and route actions.
 * onEnter shows either a connection dialog with retry and confirm callbacks or, once listeners are
 * ready, a one-time intro message, and then picks the screen mode. handleStep uses the context's
 * previous state to send the current entry to the route timer or to open the selection.
 */
package unnamed;

public abstract class MapScreenBase extends BaseCanvas
{

    public MapScreenBase()
    {
        baseSpeed = 4.5F;
        defaultSpeed = baseSpeed;
        appState = context.getEngineWrapper();
        view = (MapView)appState.mapView;
    }

    /**
     * States 0, 1 and 2 count as online, and 2 alone counts as hosting.
     */
    public static boolean isOnlineState()
    {
        int state = context.getState();
        return state == 0 || state == 1 || state == 2;
    }

    public static boolean isHosting()
    {
        return context.getState() == 2;
    }

    public boolean canGoBack()
    {
        return true;
    }

    public void onEnter()
    {
        ListenerRegistry listeners = appState.getListeners();
        if(!listeners.isReady())
        {
            String title = resources.get((short)69);
            String text = resources.get((short)339);
            ProgressAccessory conContext = ProgressAccessories.getInstance().getConnectionContext();
            ConfirmCallback confirmCallback = new ConfirmCallback(this, listeners);
            RetryCallback retryCallback = new RetryCallback(this, listeners, confirmCallback);
            showDialog(DialogFactory.getInstance().createDialog(title, text, conContext, confirmCallback, retryCallback, false));
            listeners.addListener(confirmCallback);
        } else
        {
            showIntroOnce();
        }
        // When the view is not active and the state is not 3, screenMode keeps its previous value.
        if(view.isActive())
            screenMode = context.getFirstIndex();
        else
        if(context.getState() == 3)
            screenMode = 0;
    }

    public final void showIntroOnce()
    {
        // notified makes the intro show at most once per screen instance, and only after listeners
        // can fire. The dialog gets 5000 and no accessory.
        if(!notified && appState.getListeners().canFire())
        {
            notified = true;
            String title = resources.get((short)798);
            String text = resources.get((short)799);
            showDialog(DialogFactory.getInstance().createDialog(title, text, null, 5000, false));
        }
    }

    protected final void openSelected()
    {
        Place item = view.getSelectedItem();
        // With no selected place, the map view's title decides. An empty title adds the current
        // entry's two ids as a favorite, and any other title is passed to clearName.
        if(item != null)
        {
            context.setCurrentPosition(item);
            navigator.handleAction(5, true);
        } else
        {
            String name = appState.mapView.getTitle();
            RecordEntry entry = appState.getCurrent();
            if(!context.getPreferences().isFavoriteListEmpty())
                context.getPreferences();
            if(name.equals(""))
                context.getPreferences().addFavorite(entry.primaryId, entry.secondaryId);
            else
                context.getPreferences().clearName(name);
        }
    }

    protected final void handleStep()
    {
        // Previous state 1 sets the current entry as the route start, 2 sets it as the route end,
        // and any other value opens the selection.
        switch(context.getPreviousState())
        {
        case 1: // '\001'
            RecordEntry t = appState.getCurrent();
            context.getRouteTimer().setStartPoint(t);
            break;

        case 2: // '\002'
            deleteEntry();
            break;

        default:
            openSelected();
            break;
        }
    }

    protected final void deleteEntry()
    {
        RecordEntry entry = appState.getCurrent();
        context.getRouteTimer().setEndPoint(entry);
    }

    protected final void saveEntry()
    {
        long info[] = appState.mapView.getTimes();
        String tag = resources.get((short)186);
        // Builds an entry from the first two values of the view's times array, narrowed to int,
        // with resource 186 as both text fields.
        RecordEntry entry = new RecordEntry(tag, tag, (int)info[0], (int)info[1], (short)-1);
        context.setCurrentItem(entry, appState.mapView.getTime());
    }

    protected float baseSpeed;
    protected float defaultSpeed;
    protected AppState appState;
    private MapView view;
    private boolean notified;
}
