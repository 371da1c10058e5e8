/*
 * Builds and caches the app's handler objects and screen objects by integer id, and deck screens
 * by name, in Hashtables filled on first use. init must run first to create the tables and set the
 * first named-pane id; createMainHandler and createDefaultHandler then build the fixed handlers
 * and the two fixed panes. getHandler folds alias ids onto one cache key and returns a fixed or
 * cached handler, and createHandler builds and caches one when that lookup finds nothing. getPane
 * serves screens the same way, asking createHandler for a handler when none is passed, so a screen
 * and its handler are created together on first use.
 */
package unnamed;

import java.util.Hashtable;

public class HandlerRegistry {
    public AppController context;
    public MainHandler mainHandler;
    public NavController secondaryHandler;
    public RouteController defaultHandler;
    /**
     * getPane returns this for id 3 and sidePane for id 2 before it consults the panes table;
     * createMainHandler sets both.
     */
    public Screen mainPane;
    public Screen sidePane;
    /**
     * Keyed by Integer id after getHandler's alias mapping, so ids that share a handler share one
     * entry.
     */
    public Hashtable handlers;
    public Hashtable panes;
    public Hashtable namedPanes;
    /**
     * Id given to the next DeckScreen built by getNamedPane; it starts at 1000 and only increases.
     */
    public int nextPaneId;

    public void init(AppController app) {
        this.context = app;
        this.handlers = new Hashtable();
        this.panes = new Hashtable();
        this.namedPanes = new Hashtable();
        this.nextPaneId = 1000;
    }

    /**
     * Builds the main handler with id -1 and ticks it once, then builds the two fixed panes on it.
     * It must run before getHandler can return this handler for ids -1, 1, 4, 6 and 110.
     */
    public BaseItem createMainHandler() {
        this.mainHandler = new MainHandler(-1, this.context);
        this.mainHandler.onTick();
        this.mainPane = new ScrollListScreen(3, this.mainHandler);
        this.mainPane.init();
        this.sidePane = new ArticleScreen(this.mainHandler);
        this.sidePane.init();
        return this.mainHandler;
    }

    /**
     * Sets up the fixed handlers for ids 100, 205, 213 and for ids 400, 401, 405, ticking each
     * once, and returns only the second.
     */
    public BaseItem createDefaultHandler() {
        this.secondaryHandler = new NavController(100, this.context);
        this.secondaryHandler.onTick();
        this.defaultHandler = new RouteController(400, this.context);
        this.defaultHandler.onTick();
        return this.defaultHandler;
    }

    /**
     * Only looks up and never creates, returning null when nothing is cached. Ids with a fixed
     * handler return that field. Other ids are first rewritten to their shared key, so 209 is
     * looked up as 207 and 901 as 1000; ids not listed are looked up unchanged.
     */
    public BaseItem getHandler(int id) {
        BaseItem handler = null;
        switch(id) {
            case -1:
            case 1:
            case 4:
            case 6:
            case 110:
                handler = this.mainHandler;
                break;
            case 100:
            case 205:
            case 213:
                handler = this.secondaryHandler;
                break;
            case 206:
                // Id 206 gets whatever handler is cached under 211, the key under which
                // createHandler stores its id-211 handler.
                id = 211;
                break;
            case 208:
            case 209:
            case 210:
                id = 207;
                break;
            case 216:
            case 217:
                id = 216;
                break;
            case 300:
            case 301:
            case 302:
                id = 300;
                break;
            case 400:
            case 401:
            case 405:
                handler = this.defaultHandler;
                break;
            case 700:
            case 701:
                id = 700;
                break;
            case 702:
                id = 702;
                break;
            case 901:
                id = 1000;
                break;
            case 950:
            case 951:
                id = 950;
        }

        // Also reached by fixed-handler ids whose field is still null; those fall back to a table
        // lookup under their own id.
        if (handler == null) {
            Integer key = new Integer(id);
            handler = (BaseItem)this.handlers.get(key);
        }

        return handler;
    }

    /**
     * A cached handler is returned first. Otherwise a new one is built by id, ticked once and
     * stored under the key getHandler reads. Several ids build nothing and return null, as do the
     * Settings-guarded ids when their flag is off.
     */
    public BaseItem createHandler(int id) {
        BaseItem handler = null;
        if ((handler = this.getHandler(id)) != null) {
            return handler;
        } else {
            String message = "getHandler: wrong hdl=";
            switch(id) {
                case 5:
                    handler = new OptionsScreen(id, this.context);
                    break;
                case 101:
                    handler = new TrafficScreen(id, this.context);
                    break;
                case 102:
                    handler = new DetailsModel(id, this.context);
                    break;
                case 203:
                case 204:
                case 651:
                    (new StringBuffer()).append(message).append(id).toString();
                    break;
                case 207:
                case 208:
                case 209:
                case 210:
                    handler = new RouteSelectScreen(id, this.context);
                    // Reset so that ids 207 to 210 store one RouteSelectScreen under 207, matching
                    // getHandler's mapping of 208 to 210.
                    id = 207;
                    break;
                case 211:
                    handler = new SyncController(id, this.context);
                    break;
                case 214:
                    handler = new ContentLoadTask(id, this.context);
                    break;
                case 216:
                case 217:
                    id = 216;
                    // With fullscreen off no handler is made and nothing is cached, so each later
                    // call checks the flag again.
                    if (Settings.fullscreen) {
                        handler = new FixedIdScreen(216, this.context);
                    }
                    break;
                case 300:
                case 301:
                case 302:
                    // Built with id 300 whichever of the three ids asked for it.
                    handler = new RoutePlanController(300, this.context);
                    id = 300;
                    break;
                case 402:
                case 403:
                case 404:
                case 800:
                    (new StringBuffer()).append(message).append(id).toString();
                    break;
                case 499:
                    handler = new RouteNavigator(id, this.context);
                    break;
                case 500:
                case 504:
                case 505:
                    handler = new DirectionsSession(id, this.context);
                    break;
                case 600:
                case 602:
                    (new StringBuffer()).append(message).append(id).toString();
                    break;
                case 601:
                    handler = new PlacePicker(this.context);
                    break;
                case 610:
                    handler = new PoiListScreen(id, this.context);
                    break;
                case 611:
                case 612:
                    (new StringBuffer()).append(message).append(id).toString();
                    break;
                case 650:
                    handler = new AddressBookController(id, this.context);
                    break;
                case 652:
                    handler = new PoiRouteLoader(id, this.context);
                    break;
                case 700:
                case 701:
                    id = 700;
                    if (Settings.autoRoute) {
                        handler = new SmsConnection(id, this.context);
                    }
                    break;
                case 702:
                    id = 702;
                    if (Settings.autoRoute) {
                        handler = new SmsInbox(id, this.context);
                    }
                    break;
                case 901:
                    id = 1000;
                case 1000:
                case 1001:
                    // All three ids get a handler created with id 1000, cached under the key that
                    // getHandler looks up: 901 maps to 1000 and 1001 stays as is.
                    handler = new DeckController(1000, this.context);
            }

            // Only non-null handlers are ticked and cached, so an id that built nothing is tried
            // afresh on the next call.
            if (handler != null) {
                handler.onTick();
                Integer key = new Integer(id);
                this.handlers.put(key, handler);
            }

            return handler;
        }
    }

    /**
     * Ids 2 and 3 return the fixed panes; other ids are looked up in panes under their own id with
     * no alias mapping, so 208 and 210 each get their own MessageScreen. On a miss the screen is
     * built by id, initialised and cached. When no handler is passed, one is taken from
     * createHandler, which may itself return null.
     */
    public Screen getPane(int id, BaseItem handler) {
        Screen pane = null;
        Integer key = null;
        switch(id) {
            case 2:
                pane = this.sidePane;
                break;
            case 3:
                pane = this.mainPane;
                break;
            default:
                key = new Integer(id);
                pane = (Screen)this.panes.get(key);
        }

        if (pane != null) {
            return pane;
        } else {
            if (handler == null) {
                handler = this.createHandler(id);
            }

            // Screens guarded by a Settings flag stay null while the flag is off; null is returned
            // and nothing is cached, so the flag is read again next time.
            switch(id) {
                case 1:
                    pane = new VersionInfoScreen(id);
                    break;
                case 3:
                    pane = new ScrollListScreen(id, handler);
                    break;
                case 4:
                    pane = new QuestionScreen(id, handler);
                    break;
                case 5:
                    pane = new SettingsScreen2(id, handler);
                    break;
                case 6:
                    pane = new HelpPageScreen(id, handler);
                    break;
                case 9:
                    pane = new PreferencesScreen(id, handler);
                    break;
                case 100:
                    pane = new MainMenu(id, handler);
                    break;
                case 101:
                    pane = new GpsStatusScreen(id, handler);
                    break;
                case 102:
                    pane = new DetailPanel(id, handler);
                    break;
                case 110:
                    pane = new DeveloperSettingsScreen(id, handler);
                    break;
                case 112:
                    pane = new CallNumberForm(id, handler);
                    break;
                case 203:
                    pane = new MapScreen3(id, handler);
                    break;
                case 204:
                    pane = new AboutScreen(id, handler);
                    break;
                case 205:
                    pane = new OptionsScreen2(id, handler);
                    break;
                case 206:
                    if (Settings.voiceGuidance) {
                        pane = new MenuScreen5(id, handler);
                    }
                    break;
                case 207:
                    pane = new RouteEditScreen(id, handler);
                    break;
                case 208:
                case 210:
                    pane = new MessageScreen(id, handler);
                    break;
                case 209:
                    pane = new TestMenuScreen(id, handler);
                    break;
                case 213:
                    pane = new MainMenuScreen(id, handler);
                    break;
                case 214:
                    pane = new LanguageSelectScreen(id, handler);
                    break;
                case 215:
                    if (Settings.trafficAlerts) {
                        pane = new MenuScreen4(id, handler);
                    }
                    break;
                case 216:
                    if (Settings.fullscreen) {
                        pane = new MainMenuScreen2(id, handler);
                    }
                    break;
                case 217:
                    if (Settings.fullscreen) {
                        pane = new MainMenuScreen5(id, handler);
                    }
                    break;
                case 300:
                    pane = new DirectionsScreen(id, handler);
                    break;
                case 400:
                    pane = new NavigationScreen(id, handler);
                    break;
                case 401:
                    pane = new RouteScreen(id, handler);
                    break;
                case 403:
                    pane = new EtaScreen(id, handler);
                    break;
                case 404:
                    pane = new EntryListScreen(id, handler);
                    break;
                case 405:
                    if (Settings.avoidTolls) {
                        pane = new TwoRowMenu(id, handler);
                    }
                    break;
                case 499:
                    pane = new RouteMenuScreen(id, handler);
                    break;
                case 500:
                    pane = new ReaderScreen(id, handler);
                    break;
                case 502:
                    pane = new DetailScreen(id, handler);
                    break;
                case 503:
                    pane = new TitledMenuScreen(id, handler);
                    break;
                case 504:
                    pane = new RouteChoiceMenu(id, handler);
                    break;
                case 505:
                    pane = new IconInfoScreen(id, handler);
                    break;
                case 600:
                    pane = new ChooseLocationScreen(id, handler);
                    break;
                case 601:
                    pane = new AddressEntryScreen(id, handler);
                    break;
                case 602:
                    pane = new AddressListScreen(id, handler);
                    break;
                case 610:
                    pane = new SearchMenuScreen(id, handler);
                    break;
                case 611:
                    pane = new ListMenuScreen(id, handler);
                    break;
                case 612:
                    pane = new ListDetailScreen(id, handler);
                    break;
                case 650:
                    pane = new AddressBookScreen(id, handler);
                    break;
                case 651:
                    pane = new EditContactForm(id, handler);
                    break;
                case 701:
                    if (Settings.autoRoute) {
                        pane = new MessagePreviewScreen(id, handler);
                    }
                    break;
                case 702:
                    if (Settings.autoRoute) {
                        pane = new SmsListScreen(id, handler);
                    }
                    break;
                case 800:
                    if (Settings.avoidTolls) {
                        pane = new TrafficDetailScreen(id, handler);
                    }
                    break;
                case 801:
                    if (Settings.avoidTolls) {
                        pane = new TrafficDetailScreen(id, handler);
                    }
                    break;
                case 901:
                    pane = new DeckPlaceScreen(id, handler);
                    break;
                case 1001:
                    pane = new RouteDetailScreen(id, handler);
            }

            // init runs once, before the screen is stored, so a cached screen has always been
            // initialised.
            if (pane != null) {
                pane.init();
                this.panes.put(key, pane);
            }

            return pane;
        }
    }

    /**
     * The name is matched exactly as given. A new DeckScreen is built only while nextPaneId is
     * below 2000, so counting from 1000 at most 1000 are ever made, and after that an unknown name
     * returns null. An id is used up even when cache is false, and an uncached screen is rebuilt
     * on every call.
     */
    public Screen getNamedPane(String name, BaseItem handler, boolean cache) {
        Screen pane;
        if ((pane = (Screen)this.namedPanes.get(name)) == null && this.nextPaneId <= 2000 && this.nextPaneId < 2000) {
            pane = new DeckScreen(this.nextPaneId++, name, handler);
            pane.init();
            if (cache) {
                this.namedPanes.put(name, pane);
            }
        }

        return pane;
    }

    public boolean hasNamedPane(String name) {
        return this.namedPanes.containsKey(name);
    }

    /**
     * Refuses a null pane or a name already present. The presence check uses the name as given,
     * but the entry is stored under its lower-case form, so getNamedPane and hasNamedPane find it
     * only by that form; for example "Home" is stored as "home".
     */
    public boolean putNamedPane(String name, Screen pane) {
        if (!this.namedPanes.containsKey(name) && pane != null) {
            this.namedPanes.put(name.toLowerCase(), pane);
            return true;
        } else {
            return false;
        }
    }
}
