/*
 * Boots the application as a MIDlet and acts as the context object the rest of the program calls
 * back into. On the first startApp it checks network permission, creates the canvas and soft keys,
 * and loads stored preferences and an optional splash image. It then builds the navigation
 * controller, engine state, map view and background threads while a loading screen advances from
 * 10 to 100 percent, and finally runs the activation task. A startApp after pauseApp only reopens
 * the SMS listener that pauseApp closed. destroyApp tears the startup down and writes settings
 * back to the record store, but only once a complete startup has set the shared state holder
 * active.
 */
package wmmg;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.ScreenManager;
import unnamed.MidpGraphicsFactory;
import unnamed.PlaceRecord;
import unnamed.StateHolder;
import unnamed.Navigator;
import unnamed.IntCell;
import unnamed.LoadingScreen;
import unnamed.GzipStreamWriter;
import unnamed.NavigationController;
import unnamed.StartPageScreen;
import unnamed.DisplaySettings;
import unnamed.ServiceClient;
import unnamed.DataSinkImpl;
import unnamed.PackedData;
import unnamed.ResourceLoader;
import unnamed.RequestScreen;
import unnamed.MapView;
import unnamed.BaseActionHandler;
import unnamed.MainController;
import unnamed.Bounds;
import unnamed.TouchMapDisplay;
import unnamed.Page;
import unnamed.Loader;
import unnamed.Handler;
import unnamed.CopyrightAreas;
import unnamed.DeviceState;
import unnamed.Task;
import unnamed.SoftKeys;
import unnamed.TileMapRequester;
import unnamed.AppState;
import unnamed.UiStringTable;
import unnamed.NavigationState;
import unnamed.SoftKeyCanvas;
import unnamed.SpriteLoader;
import unnamed.TaskSequence;
import unnamed.GraphicsFactory;
import unnamed.FormControl;
import unnamed.RecordTable;
import unnamed.RmsStorage;
import unnamed.Positioning;
import unnamed.ClockImpl;
import unnamed.PositionTracker;
import unnamed.SmsManager;
import unnamed.Host;
import unnamed.LaneImageFactory;
import unnamed.AppContext3;
import unnamed.RouteLayer;
import unnamed.AppCanvas;
import unnamed.HardwareKeysMenu;
import unnamed.Labels;
import unnamed.SessionScreen;
import unnamed.WorkScheduler;
import unnamed.InflaterStream;
import unnamed.Screen2;
import unnamed.SortableValue;
import unnamed.LoadingIndicator;
import unnamed.Styles;
import unnamed.Placeholder;

/**
 * Implements AppContext3 so that the controller, screens and tasks created during startup, which
 * all receive this MIDlet, can use it for factories, stream wrappers, application properties and
 * device checks.
 */
public class MIDletBoot
        extends MIDlet implements AppContext3 {

    /**
     * Holds the controller created at startup and the active flag; it stays null until the first
     * startApp, so destroyApp returns at once if the MIDlet is destroyed before starting.
     */
    private StateHolder stateHolder = null;

    /**
     * Set by pauseApp and cleared at the end of startApp; startApp uses it to tell a resume from
     * the first launch, so the full initialisation is not repeated on resume.
     */
    private boolean paused = false;

    private Display display;

    private Host inputHandler;

    private Placeholder sessionManager = null;

    /**
     * The last screen built by createLoadingScreen, which showLoadingScreen displays; startApp
     * drops it once startup has finished or failed.
     */
    private Page loadingScreen = null;

    protected void startApp()
    {
        // The same Display is stored both in the static Styles field and in this object's field,
        // which showLoadingScreen uses.
        Styles.display = Display.getDisplay(this);

        display = Display.getDisplay(this);

        if (!paused)
        {
            // Test the security levels for network operations
            try
            {
                // Opening any HTTP connection makes the MIDP security layer grant or refuse
                // network permission; only that outcome matters, so the connection is closed at
                // once and the local address need not answer.
                HttpConnection httpc = (HttpConnection)Connector.open("http://127.0.0.1:80");
                httpc.close();
            }
            catch (SecurityException e)
            {
                // A refusal ends the MIDlet, and the return skips the rest of startApp, including
                // the reset of paused.
                exitApp();
                return;
            }
            catch (Exception e)
            {
                // any other failure means network access is permitted
            }

            SoftKeyCanvas c = new SoftKeyCanvas();
            AppCanvas.canvas = c;
            // These English labels are only placeholders because the string table is not loaded
            // yet; they are replaced, in the same five positions, with localised texts once
            // imageFactory has reloaded.
            AppCanvas.setSoftKeys(new SoftKeys("Ok", "Back", "Cancel", "Select", "Opt."));

            DisplaySettings.load(Styles.separatorStyle);

            inputHandler = new Host(this);

            // create handler
            stateHolder = new StateHolder();

            sessionManager = new Placeholder();

            // Stays null when no splash record matches or reading fails, and createLoadingScreen
            // then builds the screen without an image.
            byte[] splashData = null;

            LoadingScreen loader = null;

            try
            {
                ServiceClient context = createContext();

                // The record store is a shared singleton, created here only if no earlier start
                // set it; later code reads the same instance back through
                // RmsStorage.getInstance().
                if (RmsStorage.instance == null)
                {
                    RmsStorage.instance = new RmsStorage(context);
                }
                RmsStorage store = RmsStorage.instance;
                RecordTable preferences = null;

                try
                {
                    preferences = new RecordTable(store);
                    store.loadSplashProviders(preferences);

                    // read the splash image of the selected provider, dropping an empty record
                    byte[] data = null;
                    // Only the first valid record whose priority equals the selected id is read,
                    // and the loop stops at that match whether or not data came back; an empty or
                    // missing image deletes the stored record and marks the cell with -1.
                    for (int i = 0; i < preferences.records.size(); i++)
                    {
                        IntCell provider = (IntCell)preferences.records.elementAt(i);
                        if (provider.priority == preferences.selectedId && provider.isValid())
                        {
                            data = preferences.store.readSplashData(provider.getValue());
                            if (data == null || data.length == 0)
                            {
                                preferences.store.deleteSplashRecord(provider.getValue());
                                provider.setValue(-1);
                            }
                            break;
                        }
                    }
                    splashData = data;
                }
                catch (RuntimeException e)
                {
                    // skip, splashData is ok to be null
                }

                // From here on a loading screen exists, so the error handlers below reuse it; a
                // failure before this point makes them build one without a splash image.
                loader = createLoadingScreen(splashData);
                loader.setProgress(10);

                loader.setProgress(15);

                ResourceLoader elementLoader = new ResourceLoader();
                UiStringTable elementCache = new UiStringTable(elementLoader);
                // One ResourceLoader backs both the string table and the Loader that serves as
                // image factory and text source for the rest of startup.
                LaneImageFactory imageFactory = new Loader(elementLoader, elementCache);

                loader.setProgress(20);
                WorkScheduler worker = new WorkScheduler(3, 30);

                loader.setProgress(23);

                DeviceState environment = createDeviceState();

                loader.setProgress(25);

                // Installs the static sprite loader before the controller and the graphics that
                // follow are created.
                initGlobals();

                // Creates the controller that the rest of startup and destroyApp reach through
                // stateHolder.handler; it receives this MIDlet, the scheduler, the store and the
                // preferences, which are still null if the RecordTable constructor threw.
                stateHolder.handler = NavigationController.create(
                        imageFactory, context, this, worker, store, preferences, environment
);

                stateHolder.handler.setScreenSize(AppCanvas.canvas.getScreenWidth(),
                        AppCanvas.canvas.getScreenHeight());

                loader.setProgress(30);

                stateHolder.handler.isCompleted();

                loader.setProgress(35);

                store.flush();

                loader.setProgress(40);

                System.gc();

                // The reload must come before the two calls below and the soft key relabelling,
                // since all of them read texts through imageFactory.
                imageFactory.reload();

                // the unit texts (UnitStrings.defaultInstance), from the strings just loaded
                stateHolder.handler.showRegionPicker();

                // the commands of every screen take their labels from the strings just loaded
                Labels.initCommands(imageFactory);

                loader.setProgress(45);

                stateHolder.handler.startLocationSource();

                AppCanvas.setSoftKeys(new SoftKeys(imageFactory.getText((short) 128),
                        imageFactory.getText((short) 705),
                        imageFactory.getText((short) 123),
                        imageFactory.getText((short) 701),
                        imageFactory.getText((short) 736)));

                loader.setProgress(50);

                // On a device matched by isLegacySonyEricsson startup stops here with a message:
                // the engine and map are never built and stateHolder.active stays false, so
                // destroyApp saves nothing.
                if (isLegacySonyEricsson())
                {
                    loader.showMessage(imageFactory.getText((short) 653), true);
                }
                else
                {
                    loader.setProgress(55);

                    stateHolder.handler.startProjectLayer();

                    AppState engine = stateHolder.handler.getEngineWrapper();

                    ServiceClient profile = engine.navigation.getServiceClient();

                    engine.navigationState = new NavigationState(engine, engine.navigation);

                    engine.playback = new LoadingIndicator();
                    engine.touchMapDisplay = new TouchMapDisplay(
                            engine.navigationState, engine.images, engine.playback);
                    // The touch map display also serves as the router, so both engine fields hold
                    // the same object, built on the navigation state created just above.
                    engine.router = engine.touchMapDisplay;

                    // The tile requester gets the service client's current URL and runs on its own
                    // thread; the same instance is handed to the MapView below as its tile source.
                    TileMapRequester tiles = new TileMapRequester(engine.navigation,
                            RmsStorage.getInstance(), profile.getCurrentUrl());
                    new Thread(tiles).start();

                    Host settings = engine.navigation.getSystemInfo();

                    byte latLow = settings.getByte((short) 5);
                    byte latHigh = settings.getByte((short) 4);

                    // invLat is true only when both bytes equal 127: 127 and 127 give true, while
                    // 127 and 0 give false; the flag is passed to MapView next to the latitude
                    // value.
                    boolean invLat = (latLow == (byte)127 && latHigh == (byte)127);

                    // The first three images are loaded from bundled resource paths and the next
                    // two come from engine.images; the two seeds are passed as one two-element
                    // array.
                    engine.mapView = new MapView(engine.touchMapDisplay, engine.touchMapDisplay.getGraphics(),
                            engine.touchMapDisplay.getLayout(),
                            GraphicsFactory.getInstance().wrapImage(LaneImageFactory.loadImage("/gps_pos.png")),
                            GraphicsFactory.getInstance().wrapImage(LaneImageFactory.loadImage("/car.png")),
                            GraphicsFactory.getInstance().wrapImage(LaneImageFactory.loadImage("/pedestrian.png")),
                            GraphicsFactory.getInstance().wrapImage(engine.images.getImage(7)),
                            GraphicsFactory.getInstance().wrapImage(engine.images.getImage(10)),
                            engine.playback, engine.navigation.getLanguage().getCharsetId(),
                            new int[] { engine.navigation.getSeedA(), engine.navigation.getSeedB() },
                            (float) engine.navigation.getLatitudeValue(), invLat, engine.navigation.getRouteLevel(),
                            tiles, 0);

                    MapView view = engine.mapView;
                    // The controller singleton becomes the view's layer object and is registered
                    // as the observer of the view's drawer.
                    view.layers = NavigationController.getInstance();
                    view.drawer.setObserver(view.layers);

                    engine.mapView.cache.addListener(engine);
                    engine.mapView.addLabel("favorite", GraphicsFactory.getInstance().wrapImage(engine.images.getImage(3)));
                    engine.mapView.addLabel("favorite_lms", GraphicsFactory.getInstance().wrapImage(engine.images.getImage(11)));
                    engine.mapView.addLabel("search_hit", GraphicsFactory.getInstance().wrapImage(engine.images.getImage(2)));

                    Positioning soundController = engine.navigation.getPositioning();
                    // One queue object from positioning is shared as the engine's interpolator and
                    // as the map view's listener.
                    engine.interpolator = soundController.eventQueue;
                    engine.mapView.listener = engine.interpolator;
                    engine.currentMap = engine.mapView;
                    // the name of the map's format description (keys DX-/dX-<language>-<name>): without it
                    // nothing asks the tile server for one and the map never gets ready; the client type
                    engine.currentMap.setName("wf8-java-vf");

                    // register the route screen
                    engine.setRoute(engine.navigation.getRouteSession());

                    // The renderer is attached before the touch map display is started with the
                    // engine.
                    engine.touchMapDisplay.setRenderer(engine.mapView);
                    engine.touchMapDisplay.start(engine);

                    // Route state and positioning are read from the navigation state's settings,
                    // and the navigation state then registers itself as a listener on that
                    // positioning object.
                    engine.navigationState.status = engine.navigationState.settings.getRouteState();
                    engine.navigationState.gpsFix = engine.navigationState.settings.getPositioning();
                    engine.navigationState.gpsFix.addListener(engine.navigationState);

                    loader.setProgress(60);

                    loader.setProgress(65);

                    // This ScreenManager is shared by the TaskSequence and the HardwareKeysMenu
                    // built at the end of startup.
                    ScreenManager gauge = createServices();

                    loader.setProgress(70);

                    // Regions, the selected id, user rights, the search descriptor and search
                    // categories are loaded only after the map exists; the rights and the
                    // descriptor are handed to the controller.
                    store.loadTopRegions();

                    loader.setProgress(80);

                    store.loadSelectedId();

                    loader.setProgress(85);

                    stateHolder.handler.setSettings(store.loadUserRights());

                    loader.setProgress(90);

                    stateHolder.handler.setSearchDescriptor(store.loadSearchDescriptor());

                    store.loadSearchCategories();

                    loader.setProgress(95);

                    // A tracker that is not idle has its current work stopped first; the SMS
                    // listener is then opened only if the tracker is neither idle nor waiting, and
                    // a SecurityException there shuts the SMS manager down instead of failing
                    // startup.
                    PositionTracker traffic = stateHolder.handler.getEventTransceiver();

                    boolean connect = !traffic.isIdle();

                    if (connect)
                    {
                        traffic.stopCurrent();
                    }

                    loader.setProgress(97);

                    connect = !traffic.isIdleOrWaiting();

                    if (connect)
                    {
                        try
                        {
                            SmsManager.getInstance().openListener();
                        }
                        catch (SecurityException e)
                        {
                            SmsManager.getInstance().shutdown();
                        }
                    }

                    loader.setProgress(98);

                    // The task sequence and the menu task wrapping it come last because they take
                    // the preferences, this MIDlet, the store and the screen manager prepared
                    // above.
                    TaskSequence ts =
                            new TaskSequence(
                                    stateHolder.handler.getPreferences(),
                                    this,
                                    store, gauge,
                                    stateHolder.handler.getAlternateText());

                    Task worldID = new HardwareKeysMenu(
                            ts, this, stateHolder.handler, gauge);

                    // The menu task is registered with the controller as its activation process
                    // before it runs.
                    stateHolder.handler.setActivationProcess(worldID);

                    loader.setProgress(100);
                    // The loading screen reaches 100 percent and is resumed before the task runs;
                    // run is called directly, so it executes on the thread that called startApp.
                    loader.resume();

                    worldID.run();

                    // Set only after every step above succeeded; destroyApp checks it to decide
                    // whether there is any state to stop and save.
                    stateHolder.active = true;
                }
            }
            catch (IOException e)
            {
                // Each handler builds a loading screen without a splash image only if the failure
                // came before createLoadingScreen, then shows its message there.
                if (loader == null) loader = createLoadingScreen(null);
                loader.showMessage("The application could not finish the install!\n\n" +
"During this step the application needs to access the internet in order to retrieve resources.\n\n" +
"Please check your internet access point"
                        + " Message: " + e.getMessage(), false);
            }
            catch (SecurityException e)
            {
                // An existing loading screen is shown on the display again before the message is
                // set.
                if (loader == null) loader = createLoadingScreen(null); else showLoadingScreen();
                loader.showMessage("This application requires an internet connection to be able to work."
                        + " Please press 'Exit' to exit the application", false);
            }
            catch (RecordStoreFullException e)
            {
                if (loader == null) loader = createLoadingScreen(null);
                loader.showMessage("The application could not finish the install!\n\n" +
"Your phone does not have enough free RMS space to store the second part of the " +
"install.\n\nPlease free up more space by removing other applications", false);
            }
            catch (OutOfMemoryError e)
            {
                // OutOfMemoryError must be caught before its superclass VirtualMachineError,
                // otherwise Java rejects the later clause as unreachable.
                if (loader == null) loader = createLoadingScreen(null);
                loader.showMessage("Could not start the application\n\n" +
"Your device does not have enough memory to run this application.", true);
            }
            catch (VirtualMachineError e)
            {
                if (loader == null) loader = createLoadingScreen(null);
                loader.showMessage("Could not start the application\n\n" +
"A VirtualMachineError has occured while trying to start the application." +
" This indicates that the Java environment on your device is broken\n\n" +
"Please contact your phone's vendor for more information", false);
            }
            catch (Throwable e)
            {
                // Any other failure is printed, and its toString text is included in the message
                // shown to the user.
                e.printStackTrace();
                if (loader == null) loader = createLoadingScreen(null);
                loader.showMessage("An unexpected error has occured!\n\n" +
"A serious problem has occurred which hinders this application from starting properly.\n" +
"Please visit the FAQ section at maps.example/support with the following information: \n\n" + e.toString(), true);
            }

            // The reference is dropped on every startup path, so showLoadingScreen needs
            // createLoadingScreen to run again first.
            loadingScreen = null;
        }
        else
        {
            try
            {
                // On resume only the SMS listener is reopened, undoing pauseApp; a
                // SecurityException just leaves it closed.
                SmsManager.getInstance().openListener();
            }
            catch (SecurityException e)
            {
            }
        }

        paused = false;
    }

    /**
     * Closes the SMS connection and marks the MIDlet paused, so the next startApp only reopens the
     * listener.
     */
    protected void pauseApp()
    {
        SmsManager.getInstance().closeConnection();

        paused = true;
    }

    /**
     * Runs destroyApp and ignores anything it throws; notifyDestroyed sits in finally, so the
     * MIDlet is reported destroyed even when saving fails.
     */
    public final void exitApp()
    {
        try
        {
            destroyApp(false);
        }
        catch (Throwable t) {}
        finally
        {
            notifyDestroyed();
        }
    }

    /**
     * Works in order: SMS connection, status setter, tracker, scheduler, then saving settings,
     * selected id, saved location and the server list, then stopping the map's drawer and overlay
     * and the location source. Nothing runs unless startup completed, and a null handler returns
     * right after the SMS connection is disposed.
     */
    public void destroyApp(boolean unconditional)
    {
        if (stateHolder == null)
        {
            return;
        }

        StateHolder ha = stateHolder;

        if (ha.active)
        {
            SmsManager.getInstance().disposeConnection();

            if (ha.handler == null)
            {
                return;
            }

            ha.handler.getStatusSetter().detach();

            PositionTracker traffic = ha.handler.getEventTransceiver();
            if (traffic != null)
            {
                traffic.disconnect();
            }

            WorkScheduler audio = ha.handler.getVoiceDataStore();
            if (audio != null)
            {
                audio.shutdown();
            }

            RmsStorage store = RmsStorage.getInstance();
            if (store != null)
            {
                store.saveSettings(ha.handler);

                store.saveSelectedId();

                store.saveSavedLocation();

                // only save the server list if it changed
                if (ha.handler.getServiceClient().isStateChanged())
                {
                    store.saveServerList(ha.handler.getServiceClient());
                }

                // The splash index is written only when an engine exists and reports ready.
                AppState engine = ha.handler.getEngineWrapper();

                if (engine != null && engine.isReady())
                {
                    if (!engine.isReady()) throw new IllegalStateException("No valid copyrighthandler available");

                    // store the copyright index of the last area covered by the current view
                    int width = engine.getCenterX();
                    int height = engine.getCenterY();
                    // The bounds are built from the view centre, using each coordinate and that
                    // coordinate minus one: a centre of 100, 200 gives 100, 99, 200 and 199. The
                    // last projected area's index selects an entry in the packed extras, and -1 is
                    // saved when there are none.
                    Bounds bounds = new Bounds(width, width - 1,
                            height, height - 1);

                    CopyrightAreas projection = engine.projection;
                    SortableValue[] arr = projection.project(bounds);

                    int last = arr[arr.length - 1].index;
                    PackedData pd = projection.packedData;
                    int index = -1;

                    if (pd.extras != null)
                    {
                        index = pd.extras[last];
                    }

                    store.saveSplashIndex(index);
                }
            }

            // The engine is fetched again because this part also runs when no record store exists;
            // the map threads are stopped only if a map view was built.
            AppState cur = ha.handler.getEngineWrapper();
            if (cur != null && cur.mapView != null)
            {
                MapView view = cur.mapView;

                view.drawer.stop();

                view.overlay.stop();
            }

            ha.handler.stopLocationSource();
        }
    }

    /**
     * The platform property is compared as a string, not a number: JP-8 counts as at or above
     * JP-7.3 because 8 follows 7, but JP-7.10 counts as below it because 1 precedes 3. The result
     * is true only when the platform is at or above that value and the network property is absent,
     * and false when the platform property is missing.
     */
    public final boolean isLegacySonyEricsson()
    {
        String platform = System.getProperty("com.sonyericsson.java.platform");
        if (platform != null && platform.compareTo("JP-7.3") >= 0)
        {
            String rat = System.getProperty("com.sonyericsson.net.rat");
            if (rat == null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Connected means the controller's device state reports operator state 0; any other value
     * counts as not connected.
     */
    public final boolean isConnected()
    {
        DeviceState hw = NavigationController.getInstance().getTrafficEvents();
        return hw.getOperatorState() == 0;
    }

    /**
     * Each call builds a new SessionScreen, replaces loadingScreen with it and shows it; the cast
     * expects SessionScreen to be a LoadingScreen.
     */
    public final LoadingScreen createLoadingScreen(byte[] splashData)
    {
        loadingScreen = new SessionScreen(this, splashData);

        showLoadingScreen();

        return (LoadingScreen)loadingScreen;
    }

    public final void showLoadingScreen()
    {
        loadingScreen.show(display);
    }

    public final String readAppProperty(String key)
    {
        return getAppProperty(key);
    }

    public final ScreenManager createServices()
    {
        return new MainController(this);
    }

    /**
     * Reads the WF-Language attribute of the descriptor or manifest; getAppProperty returns null
     * when it is absent.
     */
    public final String getLanguage()
    {
        return getAppProperty("WF-Language");
    }

    /**
     * Backlight mode 1 leaves the lights alone; otherwise DeviceControl.setLights sets light 0,
     * the display backlight, to 100, the top of its range.
     */
    public final void enableBacklight()
    {
        if (NavigationController.getInstance().getBacklightMode() == 1)
        {
            return;
        }

        DeviceControl.setLights(0, 100);
    }

    public final Host getInputHandler()
    {
        return inputHandler;
    }

    public final Navigator createRenderer(Screen2 canvasParam)
    {
        return new StartPageScreen(canvasParam);
    }

    public final ServiceClient createContext()
    {
        return new ServiceClient();
    }

    public final BaseActionHandler createDataSink()
    {
        return new DataSinkImpl(null);
    }

    /**
     * Outgoing streams are wrapped in GzipStreamWriter and incoming ones in InflaterStream, and
     * callers use the wrapper in place of the raw stream.
     */
    public final OutputStream wrapOutput(OutputStream wrapped)
    {
        return new GzipStreamWriter(wrapped);
    }

    public final InputStream wrapInput(InputStream wrapped)
    {
        return new InflaterStream(wrapped);
    }

    public final Handler createClock()
    {
        return new ClockImpl();
    }

    public final DeviceState createDeviceState()
    {
        return new DeviceState();
    }

    /**
     * Returns false unconditionally, as isDebugMode does below.
     */
    public final boolean isTrialBuild()
    {
        return false;
    }

    public final void initGlobals()
    {
        SpriteLoader i18n;
        // The sprite loader becomes the static image loader of MidpGraphicsFactory; startApp calls
        // this before creating the controller.
        MidpGraphicsFactory.imageLoader = i18n = new SpriteLoader();
    }

    public final boolean isDebugMode()
    {
        return false;
    }

    /**
     * Slot 0 holds a RequestScreen and slot 1 a RouteLayer, both built from the same presenter and
     * sizeOfShorts.
     */
    public final FormControl[] createLayers(PlaceRecord aPresenter, int sizeOfShorts)
    {
        FormControl[] copy = new FormControl[4];

        copy[0] = new RequestScreen(aPresenter, sizeOfShorts);

        copy[1] = new RouteLayer(aPresenter, sizeOfShorts);

        return copy;
    }
}
