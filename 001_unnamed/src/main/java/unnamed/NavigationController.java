/*
 * Holds the application-wide state of the navigator in one instance made by create: settings, the
 * search query and its regions, recent searches, contacts, the route being followed, and the GPS,
 * positioning and sound objects wired together. The constructor sets defaults, builds the GPS
 * tracker, the status monitor and AppState, lets RmsStorage.loadSettings fill in stored values,
 * and then settles the language, the unit mode and the category image store. Settings move through
 * readField and writeField by id, and flush writes them back through RmsStorage. A search goes
 * from the query fields through hasSearchTarget and buildRouteQuery. buildRouteQuery's Catalog
 * also sizes routeSlots, the synchronized table of pending requests that releaseSelectedItems
 * cancels in the message queue. startProjectLayer creates the route follower and its listeners,
 * and it should run before getRouteTimer first builds the MapController that receives the
 * positioning object.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.rms.RecordStoreException;

public final class NavigationController implements EventSink {

    /**
     * Set once by create. getInstance returns null until create has run, and later calls to create
     * return this object and ignore their arguments.
     */
    private static NavigationController instance;
    /**
     * Set by the first refresh. After that, refresh(false) returns at once and only refresh(true)
     * queues the requests again.
     */
    private boolean started;
    private String nameOverride;
    /**
     * Once setNameOverride has run, refresh no longer queues either the override request or the
     * recent-contact request. clearName empties nameOverride but leaves this flag set.
     */
    private boolean nameSet;
    /**
     * Receives the requests queued by refresh and addRecentContact. releaseSelectedItems cancels
     * the route-slot requests held in it.
     */
    private final RequestQueue messageQueue;
    private Container container;
    private boolean dirty;
    private Collector favorites;
    /**
     * The region key used for searches. setRegionKeys chooses it from savedKeyId, and it is stored
     * back as setting 27. addFavorite dereferences it, so it must be set before that call.
     */
    private NamedKey selectedKey;
    private Catalog catalog;
    private String queryText;
    private String queryExtra;
    /**
     * Holds one entry per searchDescriptor.maxLevel and is made by buildRouteQuery. Until the
     * first query it is null, so setRouteSlot does nothing and isSlotFree returns true.
     */
    private PendingRequest[] routeSlots;
    /**
     * Setting 24. setCurrentItem clears it whenever a non-null place gets the focus.
     */
    private boolean includeRoute;
    private ImageCache selectedRegion;
    /**
     * A region choice waiting for getSelectedRegion: -2 means nothing pending, -1 means take the
     * first contact category, and 0 or more is the order of the region to pick. It is filled from
     * setting 48 and reset to -2 once getSelectedRegion has consumed it.
     */
    private int pendingRegionIndex;
    private SearchHit locationListener;
    NavRoute activePath;
    /**
     * One value behind two pairs of accessors: setRouteState/getPreviousState and
     * setSelectionMode/getSelectionMode both read and write it.
     */
    int routeStatus;
    /**
     * Made lazily by getRouteTimer. getCurrentLocation and getCurrentRoute return null until it
     * exists.
     */
    private MapController routeTimer;
    private final LaneImageFactory laneFactory;
    private ScreenManager screenManager;
    private final ServiceClient serviceClient;
    /**
     * Setting 0. readField fills these two ints, but writeField stores the map centre taken from
     * appState in their place, so after a save they hold that centre.
     */
    private int seedA;
    private int seedB;
    /**
     * Setting 1. It is read back into this field, while writeField stores appState's zoom for the
     * same id.
     */
    private double scaleFactor;
    private int level;
    private AppState appState;
    private int pageOffset;
    private int pageSize;
    private Place currentItem;
    private Settings settings;
    public String searchName;
    public String searchType;
    public String searchValue;
    public String searchDetail;
    public boolean searchFlag;
    /**
     * Unit mode. -1 means not yet chosen, and the constructor then derives 0, 1 or 2 from the
     * language code. setRegionMode and showRegionPicker turn it into unit texts, and modes other
     * than 0 and 2 use the default branch.
     */
    private int regionMode;
    private static final Language[] LANGUAGES;
    /**
     * The subset of LANGUAGES built by buildLanguages. The constructor throws Error if it is
     * empty, and chooseLanguage and the constructor's fallback pick from it only.
     */
    public final Language[] allowedLanguages;
    private Language language;
    /**
     * Setting 51. setLoadMode may override it with 5 and passes it to SamplingTask only while
     * settings are present and enabled.
     */
    private int loadMode;
    private int sortMode;
    private int sortOrder;
    /**
     * Labels returned by getRouteModeLabel, indexed by sortOrder. Index 1 is forced while sortMode
     * is 1, and a sortOrder outside 0 to 2 indexes past the array.
     */
    private String[] routeCostKeys;
    private int categoryIndex;
    private int routeType;
    private int selectionIndex;
    private RouteState routeState;
    private Positioning positioning;
    /**
     * The MessageQueue made by startProjectLayer. setCompleted forwards the mute state to it once
     * it exists.
     */
    private Context notifier;
    private boolean reroute;
    /**
     * The default equals the default saveIntervalMins of 10 multiplied by 60000, which is the same
     * formula that setting 54 applies when it is read.
     */
    private long routeTimeoutMillis;
    private boolean autoRecalc;
    private boolean autoStart;
    private Session session;
    private int mode;
    private boolean locked;
    private int preference;
    private int defaultPreference;
    private int defaultAction = -1;
    private int defaultActionScreen = -1;
    private int selectedId;
    private Task activationTask;
    private String cachedName;
    /**
     * Keys offered by setRegionKeys. findKey walks this array, so it must have been set before
     * findKey is called.
     */
    private NamedKey[] regionKeys;
    /**
     * -1 until setting 27 is read. The constructor then falls back to the language's sort key, and
     * setRegionKeys matches keys against it.
     */
    private int savedKeyId;
    private boolean completed;
    private volatile int volume;
    /**
     * The value that setVolume and getVolume actually keep, stored as setting 16.
     */
    private int maskValue;
    private boolean soundOn;
    private boolean vibrate;
    private boolean homeFlag;
    private int searchLimit;
    private boolean showHints;
    private int resumeStep;
    /**
     * Kept equal to resumeStep by setResumeStep, setSavedStep and setting 30. getSavedStep reports
     * 1 instead while sortMode is 1.
     */
    private int savedStep;
    private int slotU;
    private int slotV;
    private int slotW;
    private int slotX;
    /**
     * Setting 59. Each write of that setting first increments it, so it counts the saves since the
     * last load or resetSlotY.
     */
    private int slotY;
    private boolean saveEnabled;
    private String searchText;
    private String alternateText;
    // Setting ids handled by readField and writeField.
    public static final int[] CATEGORY_IDS;
    private Contact[] contacts;
    private byte contactNameMode;
    private int contactType;
    private boolean contactFirst;
    private Contact[] selectedContacts;
    private ServiceScreen listScreen;
    private SearchDescriptor searchDescriptor;
    private AppContext3 appContext;
    /**
     * -1 means no focused search result. resetSelection puts it back to -1.
     */
    private long searchHandle;
    private Place focusItem;
    /**
     * Regions set by setRegions and searched by order in getSelectedRegion and findRegion.
     */
    private ImageCache[] regions;
    private String regionName;
    /**
     * Null when the constructor could not open the image store. getImageCache then returns null
     * and clearRegions does nothing.
     */
    private CategoryImages categoryImages;
    /**
     * A most-recently-used list of at most five regions, newest first, maintained by
     * removeContactCategory and removeContactCategoryAt. Setting 46 stores only the entries' keys.
     */
    private Collector contactCategories;
    private final WorkScheduler workScheduler;
    private final DeviceState deviceState;
    private GpsTracker gpsTracker;
    private GpsStatusMonitor connectionMonitor;
    private boolean fixedRoute;
    private boolean fixedRouteFlag;
    /**
     * Setting 54, always at least 5 after a read. It is pushed to mapListener and drives
     * routeTimeoutMillis.
     */
    private int saveIntervalMins;
    private boolean trackingEnabled;
    /**
     * Registered through onEvent. Setting 54, setTrackingEnabled and onClose push values to it
     * only when it is set.
     */
    private MapListener mapListener;
    private int lastSelected;
    private StaticListsLoader staticLists;
    private long exportTimestamp;
    private final RecordTable recordTable;
    private int regionIdA;
    private int regionIdB;
    private FormControl formControl;
    /**
     * Set by setScreenSize and tested by isLandscapeWide.
     */
    private int screenWidth;
    private int screenHeight;
    private LocationSource locationSource;
    /**
     * Made by startLocationSource. stopLocationSource does nothing without it, and hasNextRoute
     * dereferences it directly.
     */
    private PollingWatcher positionWatcher;
    private boolean routeActive;
    
    public static NavigationController getInstance() {
        return instance;
    }

    /**
     * Only the first call constructs the controller. Every later call returns the same instance
     * whatever it is passed.
     */
    public static NavigationController create(LaneImageFactory laneFactory, ServiceClient serviceClient, AppContext3 appContext, WorkScheduler workScheduler, RmsStorage storage, RecordTable recordTable, DeviceState deviceState) {
        if (instance == null) {
            instance = new NavigationController(laneFactory, serviceClient, appContext, workScheduler, storage, recordTable, deviceState);
        }
        return instance;
    }

    /**
     * The steps run in a fixed order. Defaults are set first so that stored settings can overwrite
     * them. The GPS tracker, the monitor and AppState are built before loadSettings, because
     * readField's setting 57 hands data to the tracker and writeField reads the map centre and
     * zoom from appState. Language and unit mode are settled only after the stored values are in.
     */
    private NavigationController(LaneImageFactory laneFactory, ServiceClient serviceClient, AppContext3 appContext, WorkScheduler workScheduler, RmsStorage storage, RecordTable recordTable, DeviceState deviceState) {
        this.pendingRegionIndex = -2;
        this.seedA = 583086881;
        this.seedB = 27385917;
        this.scaleFactor = 24000.0;
        this.level = 2;
        this.pageOffset = 0;
        this.pageSize = 15;
        this.searchFlag = false;
        this.regionMode = -1;
        this.loadMode = 0;
        this.sortOrder = 0;
        this.routeCostKeys = new String[]{"route_costB", "route_costA", "route_costC"};
        this.categoryIndex = 0;
        this.routeType = 1;
        this.selectionIndex = 0;
        this.reroute = true;
        this.routeTimeoutMillis = 600000L;
        this.autoRecalc = true;
        this.autoStart = true;
        this.cachedName = "";
        this.savedKeyId = -1;
        this.volume = 100;
        this.maskValue = 63;
        this.soundOn = true;
        this.vibrate = true;
        this.homeFlag = false;
        this.searchLimit = 39;
        this.showHints = true;
        this.resumeStep = 0;
        this.savedStep = 0;
        this.saveEnabled = true;
        this.contactNameMode = 1;
        this.contactType = 4;
        this.contactFirst = true;
        this.searchHandle = -1L;
        this.focusItem = null;
        this.regions = null;
        this.regionName = null;
        this.categoryImages = null;
        this.contactCategories = new Collector(5);
        this.fixedRoute = false;
        this.fixedRouteFlag = false;
        this.saveIntervalMins = 10;
        this.trackingEnabled = true;
        this.lastSelected = -1;
        this.staticLists = null;
        this.regionIdA = -1;
        this.regionIdB = -1;
        this.laneFactory = laneFactory;
        this.serviceClient = serviceClient;
        this.appContext = appContext;
        this.recordTable = recordTable;
        this.deviceState = deviceState;
        this.allowedLanguages = buildLanguages();
        this.messageQueue = new RequestQueue();
        this.workScheduler = workScheduler;
        // The tracker gets the host from appContext.getInputHandler, the same object that
        // getSystemInfo returns.
        this.gpsTracker = new GpsTracker(workScheduler, appContext.getInputHandler(), laneFactory);
        this.connectionMonitor = new GpsStatusMonitor(this.gpsTracker, workScheduler);
        this.appState = new AppState(laneFactory, this);
        storage.loadSettings(this);
        this.staticLists = new StaticListsLoader();
        // Keeps the language as loaded from settings, which is null when none was stored, before
        // any default is applied.
        Language language = this.language;
        if (this.allowedLanguages.length == 0) {
            throw new Error("No allowed languages");
        }
        // With no stored language, the platform's language is tried first, matched against the
        // allowed codes ignoring case. The first allowed language is the last resort.
        if (this.language == null && !this.chooseLanguage(appContext.getLanguage())) {
            this.setLanguage(this.allowedLanguages[0]);
        }
        // The unit mode is recomputed when it was never stored or when no language was stored. For
        // example, with no stored values and the code "EN" the mode becomes 1, with "US" it
        // becomes 2, and with any other code it becomes 0.
        int n = this.regionMode == -1 ? 1 : 0;
        if (language == null || !language.getCode().equalsIgnoreCase(this.language.getCode()) || this.regionMode == -1) {
            n = 1;
        }
        if (n != 0) {
            if (this.language.getCode().startsWith("EN")) {
                this.regionMode = 1;
            } else if (this.language.getCode().startsWith("US")) {
                this.regionMode = 2;
            } else {
                this.regionMode = 0;
            }
        }
        if (language != null && !language.getCode().equalsIgnoreCase(this.language.getCode())) {
            try {
                RmsStorage.deleteStore("topregions");
                RmsStorage.deleteStore("searchdescriptor");
                RmsStorage.deleteStore("searchcategories");
            } catch (RecordStoreException e) {
            }
        }
        // Without a stored setting 27, the active language's sort key becomes the key id that
        // setRegionKeys looks for.
        if (this.savedKeyId == -1) {
            this.savedKeyId = this.language.getSortKey();
        }
        if (this.categoryImages == null) {
            Host host = getSystemInfo();
            // Bytes 5 and 4 of the host data choose the storage backend: NavigationStore only when
            // both equal Byte.MAX_VALUE, and RecordStorage otherwise.
            byte firstByte = host.getByte((short) 5);
            byte secondByte = host.getByte((short) 4);
            boolean useNavigationStore = firstByte == Byte.MAX_VALUE && secondByte == Byte.MAX_VALUE;
            this.categoryImages = new CategoryImages("categoriesimages", 5, 16384);
            DataStore store;
            if (useNavigationStore) {
                store = new NavigationStore("Navigation");
            } else {
                store = new RecordStorage();
            }
            try {
                // If open fails with IOException, the cache is dropped rather than left half-open,
                // so later users see null.
                this.categoryImages.open(store);
            } catch (IOException ignored) {
                this.categoryImages = null;
            }
        }
    }

    /**
     * Queues the startup server requests, all with the same text label, in a fixed order: type 3,
     * type 1 with cachedName, then either the name override (type 10) or the recent-contact
     * request, then type 7 with the search descriptor and type 12 with the region name. Passing
     * true forces the whole sequence again.
     */
    public final void refresh(boolean bl) {
        if (!bl && this.started) {
            return;
        }
        this.started = true;
        String string = this.laneFactory.getText((short) 367);
        this.messageQueue.enqueue(new ServiceMessage(3, null, 10, string));
        this.messageQueue.enqueue(new ServiceMessage(1, this.cachedName, 10, string));
        // The third request depends on the name state: a non-empty override is sent itself,
        // otherwise the favourites list goes out through addRecentContact. Neither is sent once
        // setNameOverride has been called.
        if (!this.nameSet) {
            if (this.nameOverride != null && this.nameOverride.length() != 0) {
                this.messageQueue.enqueue(new ServiceMessage(10, this.nameOverride, 10, string));
            } else {
                this.addRecentContact();
            }
        }
        this.messageQueue.enqueue(new ServiceMessage(7, this.searchDescriptor, 10, string));
        this.messageQueue.enqueue(new ServiceMessage(12, this.regionName, 10, string));
    }

    /**
     * Forces a full refresh when any of the five values that the startup requests deliver is still
     * missing, including an empty cachedName.
     */
    public final void refreshIfNeeded() {
        if (this.cachedName == null || "".equals(this.cachedName) || this.settings == null || this.nameOverride == null || this.searchDescriptor == null) {
            this.refresh(true);
        }
    }

    public final void setNameOverride(String string) {
        this.nameOverride = string;
        this.nameSet = true;
    }

    public final void clearName() {
        this.nameOverride = "";
    }

    public final void addRecentContact() {
        // Queues request type 2 carrying the FavoriteList singleton, with its own text label.
        this.messageQueue.enqueue(new ServiceMessage(2, FavoriteList.getInstance(), 10, this.laneFactory.getText((short) 306)));
    }

    public final RequestQueue getMessages() {
        return this.messageQueue;
    }

    /**
     * Returns Container.EMPTY instead of null when no container has been set.
     */
    public final Container getActivationStatus() {
        if (this.container == null) {
            return Container.EMPTY;
        }
        return this.container;
    }

    public final void setContainer(Container container) {
        this.container = container;
    }

    public final void setDirty(boolean bl) {
        this.dirty = bl;
    }

    public final boolean isActive() {
        return this.dirty;
    }

    public final Vector getSearchPolicy() {
        return null;
    }

    public final Collector getFavoriteList() {
        return this.favorites;
    }

    /**
     * True both when no recent search has been added yet and when the list exists but is empty.
     */
    public final boolean isCategoryListEmpty() {
        if (this.favorites == null) {
            return true;
        }
        if (this.favorites.size == 0) {
            return true;
        }
        return false;
    }

    /**
     * Linear search by key id. It returns the first match, or null when no key has that id.
     */
    public final NamedKey findKey(int n) {
        for (int i2 = 0; i2 < this.regionKeys.length; ++i2) {
            if (!(this.regionKeys[i2].key == n)) continue;
            return this.regionKeys[i2];
        }
        return null;
    }

    /**
     * Resolves a pending choice from setting 48 once and then keeps it. Example: with a pending
     * index of 3 and regions of orders 1, 3 and 5, regions[1] becomes selected. Without a match,
     * regions[0] is taken only if nothing was selected before. With -1, the first contact category
     * wins if the list is non-empty.
     */
    public final ImageCache getSelectedRegion() {
        if (this.pendingRegionIndex == -1 && this.contactCategories.size > 0) {
            this.selectedRegion = (ImageCache)this.contactCategories.get(0);
        } else if (this.pendingRegionIndex >= 0) {
            for (int i2 = 0; this.regions != null && i2 < this.regions.length; ++i2) {
                if (this.regions[i2].getOrder() != this.pendingRegionIndex) continue;
                this.selectedRegion = this.regions[i2];
                break;
            }
            if (this.selectedRegion == null && this.regions != null) {
                this.selectedRegion = this.regions[0];
            }
        }
        // Resetting to -2 makes later calls return the cached selection without searching again.
        this.pendingRegionIndex = -2;
        return this.selectedRegion;
    }

    /**
     * Order -1 means a contact category and is matched by key with string.equals, so string must
     * not be null there. Any other order is looked up in regions, which must then be set.
     */
    public final ImageCache findRegion(int n, String string) {
        int i2;
        if (n == -1) {
            for (i2 = 0; i2 < this.contactCategories.size; ++i2) {
                ImageCache region = (ImageCache)this.contactCategories.get(i2);
                if (!string.equals(region.getKey())) continue;
                return region;
            }
            return null;
        }
        for (i2 = 0; i2 < this.regions.length; ++i2) {
            if (this.regions[i2].getOrder() != n) continue;
            return this.regions[i2];
        }
        return null;
    }

    public final void setSelectedRegion(ImageCache region) {
        this.selectedRegion = region;
    }

    public final NamedKey getSelectedLanguage() {
        return this.selectedKey;
    }

    public final void setSelectedKey(NamedKey key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }
        this.selectedKey = key;
    }

    /**
     * A search descriptor must be present. Beyond that, a selected region, a non-empty query text
     * or a non-empty extra text is enough. With none of these it returns false.
     */
    public final boolean hasSearchTarget() {
        if (this.searchDescriptor == null) {
            return false;
        }
        if (this.selectedRegion != null) {
            return true;
        }
        if (this.queryText != null && this.queryText.length() != 0) {
            return true;
        }
        if (this.queryExtra != null && this.queryExtra.length() != 0) {
            return true;
        }
        if (this.includeRoute && this.queryText != null && this.queryText.length() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized with the slot methods so that routeSlots is replaced while no other thread
     * reads it. Without a selected region, the Catalog gets key null and order -1. A fresh slot
     * array is made for every query, and cancelling outstanding slot requests is left to
     * releaseSelectedItems.
     */
    public final synchronized Catalog buildRouteQuery() {
        if (this.hasSearchTarget()) {
            String string = null;
            int n = -1;
            if (this.selectedRegion != null) {
                string = this.selectedRegion.getKey();
                n = this.selectedRegion.getOrder();
            }
            this.catalog = new Catalog(this.queryText, this.queryExtra, n, string, this.includeRoute, this.focusItem, this.searchHandle, this.selectedKey);
            this.routeSlots = new PendingRequest[this.searchDescriptor.maxLevel];
            return this.catalog;
        }
        return null;
    }

    /**
     * Records the current query as a recent search, with order -2 when no region is selected and a
     * flag telling whether a place had the focus. An equal entry is removed first, so a repeated
     * search moves to the end instead of appearing twice.
     */
    public final void addFavorite() {
        String string = null;
        int n = -2;
        if (this.selectedRegion != null) {
            string = this.selectedRegion.getKey();
            n = this.selectedRegion.getOrder();
        }
        boolean bl = false;
        if (this.focusItem != null) {
            bl = true;
        }
        RecentSearch entry = new RecentSearch(this.queryText, this.queryExtra, n, string, this.includeRoute, this.selectedKey.key, bl);
        if (this.favorites == null) {
            this.favorites = new Collector(21);
        }
        if (this.favorites.hasElement(entry)) {
            this.favorites.remove(entry);
        }
        this.favorites.add(entry);
        // Keeps at most 20 entries by dropping the oldest at index 0. For example, a 21st addition
        // brings the size to 21, and removeAt(0) brings it back to 20.
        if (this.favorites.size > 20) {
            this.favorites.removeAt(0);
        }
    }

    public final Catalog getRouteQuery() {
        return this.catalog;
    }

    public final void clearRouteQuery() {
        this.catalog = null;
    }

    /**
     * Focusing a place switches off includeRoute. Both focusing and clearing tell the screen
     * manager about action 8, so setScreenManager must have been called first.
     */
    public final void setCurrentItem(Place item, long l) {
        this.focusItem = item;
        this.searchHandle = l;
        if (item != null) {
            this.includeRoute = false;
        }
        this.screenManager.handleAction(8, true);
    }

    public final void resetSelection() {
        this.setCurrentItem(null, -1L);
    }

    /**
     * Ignored before the first query and for an index past the array, so a late reply for a level
     * that no longer exists is dropped.
     */
    public final synchronized void setRouteSlot(PendingRequest request, int n) {
        if (this.routeSlots == null || this.routeSlots.length <= n) {
            return;
        }
        this.routeSlots[n] = request;
    }

    /**
     * True when every slot is empty or holds the given request. Example: slots {r1, null} give
     * true for r1 and false for r2.
     */
    public final synchronized boolean isSlotFree(PendingRequest request) {
        if (this.routeSlots == null) {
            return true;
        }
        for (int i2 = 0; i2 < this.routeSlots.length; ++i2) {
            if (this.routeSlots[i2] == null || this.routeSlots[i2] == request) continue;
            return false;
        }
        return true;
    }

    /**
     * Cancels every occupied slot in the message queue and empties it. The array itself stays in
     * place for the current query.
     */
    public final synchronized void releaseSelectedItems() {
        if (this.routeSlots == null || this.routeSlots.length == 0) {
            return;
        }
        for (int i2 = 0; i2 < this.routeSlots.length; ++i2) {
            if (this.routeSlots[i2] == null) continue;
            this.messageQueue.cancel(this.routeSlots[i2], true);
            this.routeSlots[i2] = null;
        }
    }

    public final SearchHit getLocationListener() {
        return this.locationListener;
    }

    public final void setLocationListener(SearchHit listener) {
        this.locationListener = listener;
    }

    public final Place getCurrentLocation() {
        if (this.routeTimer == null) {
            return null;
        }
        return this.routeTimer.getStartPoint();
    }

    public final NavRoute getRouteSession() {
        return this.activePath;
    }

    /**
     * The route being followed, or null when there is none: the route screens and the guide
     * view need one.
     */
    public final NavRoute getCurrentScreen() {
        return this.activePath;
    }

    /**
     * Only an existing route stops the follower and clears appState's route slots 0 and 1 and its
     * route. activePath is nulled in every case.
     */
    public final void clearResults() {
        if (this.activePath != null) {
            if (this.positioning != null) {
                this.positioning.stopRoute();
            }
            this.appState.clearSlot(0);
            this.appState.clearSlot(1);
            this.appState.setRoute(null);
        }
        this.activePath = null;
    }

    public final NavRoute getCurrentRoute() {
        if (this.routeTimer == null) {
            return null;
        }
        return this.routeTimer.getCurrentPath();
    }

    /**
     * Created on the first call with the screen manager and positioning as they are at that
     * moment. If startProjectLayer or setScreenManager has not run yet, the MapController gets
     * null for them.
     */
    public final synchronized MapController getRouteTimer() {
        if (this.routeTimer == null) {
            this.routeTimer = new MapController(this, this.screenManager, this.gpsTracker, this.laneFactory, this.appState, this.positioning);
        }
        return this.routeTimer;
    }

    public final LaneImageFactory getDataSource() {
        return this.laneFactory;
    }

    public final ScreenManager getSettingsStore() {
        return this.screenManager;
    }

    public final ServiceClient getServiceClient() {
        return this.serviceClient;
    }

    public final void setRouteState(int n) {
        this.routeStatus = n;
    }

    public final int getPreviousState() {
        return this.routeStatus;
    }

    public final void setScreenManager(ScreenManager manager) {
        this.screenManager = manager;
    }

    public final int getSeedA() {
        return this.seedA;
    }

    public final int getSeedB() {
        return this.seedB;
    }

    /**
     * Returns scaleFactor, the value kept as setting 1.
     */
    public final double getLatitudeValue() {
        return this.scaleFactor;
    }

    public final void setScaleFactor(double d) {
        this.scaleFactor = d;
    }

    public final int getRouteLevel() {
        return this.level;
    }

    public final AppState getEngineWrapper() {
        return this.appState;
    }

    public final void setPageOffset(int n) {
        this.pageOffset = n;
    }

    public final int getPageOffset() {
        return this.pageOffset;
    }

    public final void setPageSize(int n) {
        this.pageSize = 20;
    }

    public final int getPageSize() {
        return this.pageSize;
    }

    public final void setCurrentPosition(Place item) {
        this.currentItem = item;
    }

    public final Place getCurrentItem() {
        return this.currentItem;
    }

    public final Settings getProfileSettings() {
        return this.settings;
    }

    /**
     * Setting enabled settings re-applies the stored load mode, so SamplingTask follows the new
     * visibility at once.
     */
    public final void setSettings(Settings settings) {
        this.settings = settings;
        if (this.settings != null && this.settings.enabled) {
            this.setLoadMode(this.loadMode);
        }
    }

    /**
     * Replaces the five public search fields together.
     */
    public final void resetSession(String string, String string2, String string3, String string4, boolean bl) {
        this.searchName = string;
        this.searchType = string2;
        this.searchValue = string3;
        this.searchDetail = string4;
        this.searchFlag = bl;
    }

    /**
     * Picks five unit texts for the mode and writes them, each with a leading space, into
     * UnitStrings.defaultInstance, which must already exist, as showRegionPicker ensures. Mode 2
     * and the default branch share texts 758, 768 and 763. Mode 0 reuses its first two texts as
     * the third and fourth.
     */
    public final void setRegionMode(int n) {
        this.regionMode = n;
        String string = null;
        String string2 = null;
        String string3 = null;
        String string4 = null;
        String string5 = null;
        switch (this.regionMode) {
            case 2: {
                string = this.laneFactory.getText((short) 760);
                string2 = this.laneFactory.getText((short) 758);
                string3 = this.laneFactory.getText((short) 769);
                string4 = this.laneFactory.getText((short) 768);
                string5 = this.laneFactory.getText((short) 763);
                break;
            }
            case 0: {
                string = this.laneFactory.getText((short) 759);
                string2 = this.laneFactory.getText((short) 757);
                string3 = string;
                string4 = string2;
                string5 = this.laneFactory.getText((short) 762);
                break;
            }
            default: {
                string = this.laneFactory.getText((short) 761);
                string2 = this.laneFactory.getText((short) 758);
                string3 = this.laneFactory.getText((short) 770);
                string4 = this.laneFactory.getText((short) 768);
                string5 = this.laneFactory.getText((short) 763);
            }
        }
        UnitStrings formatter = UnitStrings.defaultInstance;
        formatter.unitSystem = n;
        formatter.shortUnitSuffix = new StringBuffer().append(" ").append(string).toString();
        formatter.longUnitSuffix = new StringBuffer().append(" ").append(string2).toString();
        formatter.nauticalUnitSuffix = new StringBuffer().append(" ").append(string3).toString();
        formatter.feetUnitSuffix = new StringBuffer().append(" ").append(string4).toString();
        formatter.speedUnitSuffix = new StringBuffer().append(" ").append(string5).toString();
    }

    public final int getRegionMode() {
        return this.regionMode;
    }

    /**
     * Matches the code against the allowed languages, ignoring case. A null or unknown code
     * returns false and leaves the current language unchanged.
     */
    private boolean chooseLanguage(String string) {
        if (string == null) {
            return false;
        }
        int i2 = 0;
        while (i2 < this.allowedLanguages.length && !this.allowedLanguages[i2].getCode().equalsIgnoreCase(string)) {
            ++i2;
        }
        if (i2 == this.allowedLanguages.length) {
            return false;
        }
        this.setLanguage(this.allowedLanguages[i2]);
        return true;
    }

    public final Language getLanguage() {
        return this.language;
    }

    /**
     * Once the map view exists, its drawer is told the new language's charset, so text already
     * shown switches too.
     */
    private void setLanguage(Language lang) {
        this.language = lang;
        AppState state = this.appState;
        if (state.mapView != null) {
            state.mapView.drawer.setPriority2(lang.getCharsetId());
        }
    }

    /**
     * Keeps only entries whose code equals "DE" ignoring case, in table order. The flag bl is true
     * whenever the add is reached. An empty result makes the constructor throw Error.
     */
    private static Language[] buildLanguages() {
        Vector vector = new Vector(LANGUAGES.length);
        for (int i2 = 0; i2 < LANGUAGES.length; ++i2) {
            Language lang = LANGUAGES[i2];
            boolean bl = false;
            if (!"DE".equalsIgnoreCase(lang.getCode())) continue;
            bl = true;
            if (!bl) continue;
            vector.addElement(lang);
        }
        Language[] languages = new Language[vector.size()];
        int n = 0;
        Enumeration enumeration = vector.elements();
        while (enumeration.hasMoreElements()) {
            languages[n++] = (Language)enumeration.nextElement();
        }
        return languages;
    }

    /**
     * The requested mode is stored even without settings. With settings enabled but not visible it
     * becomes 5 before SamplingTask gets it. Example: setLoadMode(2) with enabled and invisible
     * settings stores 5. With settings disabled, SamplingTask gets 0 while loadMode keeps the
     * requested value.
     */
    public final void setLoadMode(int n) {
        this.loadMode = n;
        if (this.settings == null) {
            return;
        }
        if (this.settings.enabled) {
            if (!this.settings.visible) {
                this.loadMode = 5;
            }
            SamplingTask.setMode(this.loadMode);
        } else {
            SamplingTask.setMode(0);
        }
    }

    public final int getLoadMode() {
        return this.loadMode;
    }

    public final synchronized void setSortMode(int n) {
        this.sortMode = n;
    }

    public final int getSortMode() {
        return this.sortMode;
    }

    public final void setSortOrder(int n) {
        this.sortOrder = n;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Example: sortMode 1 gives "route_costA" whatever sortOrder is. Otherwise sortOrder 0 gives
     * "route_costB" and sortOrder 2 gives "route_costC".
     */
    public final synchronized String getRouteModeLabel() {
        if (this.sortMode == 1) {
            return this.routeCostKeys[1];
        }
        return this.routeCostKeys[this.sortOrder];
    }

    public final void setCategoryIndex(int n) {
        this.categoryIndex = n;
    }

    public final int getCategoryIndex() {
        return this.categoryIndex;
    }

    public final void setSelectionIndex(int n) {
        this.selectionIndex = n;
    }

    public final int getSelectionIndex() {
        return this.selectionIndex;
    }

    /**
     * Builds the guidance chain: a RouteState, a MessageQueue as notifier, and a follower from
     * RouteState.startFollower. Three listeners go on the follower, and the message sender goes on
     * the connection monitor. The queue gets its own thread only when the host reports capability
     * 13. Each call builds new objects and registers the listeners again.
     */
    public final synchronized void startProjectLayer() {
        this.routeState = new RouteState();
        boolean soundEnabled = this.getSystemInfo().has((short) 13);
        MessageQueue soundConductor = new MessageQueue(this);
        if (soundEnabled) {
            this.workScheduler.newThread(soundConductor, "SoundConductor");
        }
        this.notifier = soundConductor;
        this.positioning = this.routeState.startFollower(this.gpsTracker, this.notifier, this);
        TurnPromptScheduler promptScheduler = new TurnPromptScheduler(this.notifier, this.routeState, this.gpsTracker, this.regionMode);
        ActionSender actionSender = new ActionSender(this.notifier, this.routeState);
        StatusUpdater statusUpdater = new StatusUpdater(this.notifier, this.routeState);
        MessageSender wj = new MessageSender(this.notifier);
        this.positioning.addListener(promptScheduler);
        this.positioning.addListener(actionSender);
        this.positioning.addListener(statusUpdater);
        this.connectionMonitor.addListener(wj);
    }

    public final RouteState getRouteState() {
        return this.routeState;
    }

    public final synchronized Positioning getPositioning() {
        return this.positioning;
    }

    public final void setReroute(boolean bl) {
        this.reroute = bl;
    }

    public final long getRouteTimeoutMillis() {
        return this.routeTimeoutMillis;
    }

    /**
     * Returns fixedRouteFlag, which reading setting 53 clears.
     */
    public final boolean isRerouteEnabled() {
        return this.fixedRouteFlag;
    }

    public final boolean isReroute() {
        return this.reroute;
    }

    public final boolean isAutoRecalc() {
        return this.autoRecalc;
    }

    public final boolean isAutoStart() {
        return this.autoStart;
    }

    /**
     * The session's user id becomes searchName. A non-null id is also given to RmsStorage as its
     * locator and clears searchType.
     */
    public final void setSession(Session session) {
        this.session = session;
        this.searchName = session.userId;
        if (this.searchName != null) {
            RmsStorage storage = RmsStorage.getInstance();
            storage.setLocator(session.userId);
            this.searchType = null;
        }
    }

    public final Session getSession() {
        return this.session;
    }

    /**
     * Activation data collected at startup (hardware keys, platform properties, JAD attributes),
     * or null before the activation task has collected it. Requests carry it to the server.
     */
    public final Session getPhoneNumberStore() {
        return this.session;
    }

    /**
     * Keeps the activation data that the startup task collected.
     */
    public final void dispatch(Session session) {
        this.session = session;
    }

    /**
     * Request mode of the server request that the wait screen (13) runs.
     */
    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int n) {
        this.mode = n;
    }

    /**
     * Set when the startup task locks the application.
     */
    public final void setLocked(boolean bl) {
        this.locked = bl;
    }

    /**
     * Mode of the map screen: 0 follow, 1 overview, 2 the third view, 3 browse, 4 pick a point,
     * 5 show one place.
     */
    public final void setPreference(int n) {
        this.preference = n;
    }

    public final int getMapMode() {
        return this.preference;
    }

    /**
     * The map mode under the name most callers use (see setPreference).
     */
    public final int getState() {
        return this.preference;
    }

    public final void setState(int n) {
        this.preference = n;
    }

    /**
     * The screen that shows the route being followed, as the user last chose it from a route
     * screen: the map in one of its modes (38, 39, 40) or the guide view (20). A newly computed
     * route is shown there.
     */
    private int routeView = 20;

    public final void setCommand(int action) {
        this.routeView = action;
    }

    public final int getNextScreen() {
        return this.routeView;
    }

    /**
     * Set while the map picks a point for the route planner: 1 the start, 2 the destination, 0
     * none (MapScreen hands the point under the cursor to the route planner's MapController).
     * It is the route status that the map, the lists and the MapController read (getPreviousState).
     */
    public final int getSelectionMode() {
        return this.routeStatus;
    }

    public final void setSelectionMode(int mode) {
        this.routeStatus = mode;
    }

    /**
     * The user's own phone number and e-mail address, which the send wizard (24) puts into
     * what it sends; they are kept while the application runs.
     */
    private String userName;

    private String userAddress;

    public final String getUserName() {
        return this.userName;
    }

    public final void saveUserName(String name) {
        this.userName = name;
    }

    public final String getUserAddress() {
        return this.userAddress;
    }

    public final void saveUserAddress(String address) {
        this.userAddress = address;
    }

    /**
     * Drops the cached screen of an action, so that it is made anew on its next visit.
     */
    public final void resetScreen(int action) {
        this.screenManager.screens[action] = null;
    }

    /**
     * The map mode (follow or overview) that the guidance views return to.
     */
    public final void setDefaultPreference(int n) {
        this.defaultPreference = n;
    }

    public final int getDefaultPreference() {
        return this.defaultPreference;
    }

    /**
     * One-shot override of the back navigation: when the screen defaultActionScreen is left, the
     * screen manager goes to defaultAction instead of the previous screen. -1 means none.
     */
    public final int getDefaultAction() {
        return this.defaultAction;
    }

    public final void setDefaultAction(int n) {
        this.defaultAction = n;
    }

    public final int getDefaultActionScreen() {
        return this.defaultActionScreen;
    }

    public final void setDefaultActionScreen(int n) {
        this.defaultActionScreen = n;
    }

    /**
     * Id of the server the user data belongs to; kept with the locator in RMS.
     */
    public final int getSelectedId() {
        return this.selectedId;
    }

    public final void setSelectedId(int n) {
        this.selectedId = n;
    }

    /**
     * Backlight setting (setting 22): 1 leaves the backlight to the phone.
     */
    public final int getBacklightMode() {
        return this.routeType;
    }

    public final void setShowingHints(boolean bl) {
        this.showHints = bl;
    }

    /**
     * The task can be set only once, and a second call throws IllegalStateException.
     */
    public final void setActivationProcess(Task task) {
        if (this.activationTask != null) {
            throw new IllegalStateException("Activation Process already set");
        }
        this.activationTask = task;
    }

    /**
     * Writes the settings to the record store now.
     */
    public final void flush() {
        RmsStorage.getInstance().saveSettings(this);
    }

    public final Task getActivationProcess() {
        return this.activationTask;
    }

    /**
     * The startup task, which the screen manager resumes when it waits on a form (tryResume).
     */
    public final Task getResumeHandler() {
        return this.activationTask;
    }

    public final String getCachedName() {
        return this.cachedName;
    }

    public final void setCachedName(String string) {
        this.cachedName = string;
    }

    public final NamedKey[] getRegionKeys() {
        return this.regionKeys;
    }

    /**
     * With a non-null cachedName, selects the key whose id equals savedKeyId, or the first key
     * when none matches. Example: savedKeyId 7 and key ids {3, 7} select the second key, while ids
     * {3, 4} select the first.
     */
    public final void setRegionKeys(NamedKey[] keys) {
        int n;
        this.regionKeys = keys;
        if (this.cachedName != null) {
            for (n = 0; n < this.regionKeys.length && this.savedKeyId != this.regionKeys[n].key; ++n) {
            }
            if (n == this.regionKeys.length) {
                n = 0;
            }
            this.selectedKey = this.regionKeys[n];
        }
    }

    public final synchronized boolean isCompleted() {
        return this.completed;
    }

    /**
     * The mute state also stops or restarts the notifier once startProjectLayer has made it.
     */
    public final synchronized void setCompleted(boolean bl) {
        this.completed = bl;
        if (this.notifier != null) {
            this.notifier.setStopped(bl);
        }
    }

    /**
     * Stores the value into maskValue, the field behind setting 16.
     */
    public final synchronized void setVolume(int n) {
        this.maskValue = n;
    }

    public final synchronized int getVolume() {
        return this.maskValue;
    }

    public final synchronized void setSoundOn(boolean bl) {
        this.soundOn = bl;
    }

    public final synchronized void setVibrate(boolean bl) {
        this.vibrate = bl;
    }

    public final void setSearchLimit(int n) {
        this.searchLimit = n;
    }

    public final int getSearchLimit() {
        return this.searchLimit;
    }

    public final boolean isShowingHints() {
        return this.showHints;
    }

    public final void setResumeStep(int n) {
        this.resumeStep = n;
        this.savedStep = this.resumeStep;
    }

    /**
     * Both index accessors go straight to appState.mapView, which must exist when they are called.
     */
    public final void setFirstIndex(int n) {
        this.appState.mapView.setIndex(n);
    }

    public final int getFirstIndex() {
        return this.appState.mapView.getCount();
    }

    /**
     * Keeps resumeStep and savedStep equal and passes the step on to the map view.
     */
    public final void setSavedStep(int n) {
        this.savedStep = n;
        this.resumeStep = this.savedStep;
        this.setFirstIndex(n);
    }

    /**
     * While sortMode is 1, this reports 1 whatever step is stored.
     */
    public final int getSavedStep() {
        if (this.sortMode == 1) {
            return 1;
        }
        return this.savedStep;
    }

    public final void setSlots(int n, int n2, int n3) {
        this.slotU = n;
        this.slotV = n2;
        this.slotW = n3;
    }

    public final void setSlotX(int n) {
        this.slotX = n;
    }

    /**
     * Sets slotY to 0, so the next write of setting 59 stores 1.
     */
    public final void resetSlotY(int n) {
        this.slotY = 0;
    }

    public final void disableSave() {
        this.saveEnabled = false;
    }

    public final boolean isSaveEnabled() {
        return this.saveEnabled;
    }

    public final void setSearchText(String string) {
        this.searchText = string;
    }

    public final String getSearchText() {
        return this.searchText;
    }

    public final void setAlternateText(String string) {
        this.alternateText = string;
    }

    public final String getAlternateText() {
        return this.alternateText;
    }

    /**
     * Reads the stored value of one setting id into its field. An id with no case reads nothing.
     * Setting 21 reads nothing either, and 52 and 53 consume no bytes.
     */
    public final void readField(int n, DataInput dataInput) throws IOException {
        block28 : {
            boolean bl;
            switch (n) {
                case 0: {
                    this.seedA = dataInput.readInt();
                    this.seedB = dataInput.readInt();
                    break block28;
                }
                case 63: {
                    this.exportTimestamp = dataInput.readLong();
                    break block28;
                }
                case 14: {
                    this.soundOn = dataInput.readBoolean();
                    this.vibrate = dataInput.readBoolean();
                    break block28;
                }
                case 24: {
                    this.includeRoute = dataInput.readBoolean();
                    break block28;
                }
                case 27: {
                    this.savedKeyId = dataInput.readInt();
                    break block28;
                }
                case 10: {
                    this.reroute = dataInput.readBoolean();
                    break block28;
                }
                case 12: {
                    // Setting 12 is an int: 0 turns reroute on and any other value turns it off.
                    boolean bl2 = false;
                    if (0 == dataInput.readInt()) {
                        bl2 = true;
                    }
                    this.reroute = bl2;
                    break block28;
                }
                case 49: {
                    this.autoRecalc = dataInput.readBoolean();
                    // A stored false is replaced by true, so after this read the flag is always
                    // on. Setting 50 below does the same for autoStart.
                    if (this.autoRecalc) break block28;
                    this.autoRecalc = true;
                    break block28;
                }
                case 50: {
                    this.autoStart = dataInput.readBoolean();
                    if (this.autoStart) break block28;
                    this.autoStart = true;
                    break block28;
                }
                case 53: {
                    // Setting 53 reads no bytes and clears both fixed-route flags.
                    this.fixedRoute = false;
                    this.fixedRouteFlag = this.fixedRoute;
                    break block28;
                }
                case 52: {
                    break block28;
                }
                case 11: {
                    this.completed = dataInput.readBoolean();
                    break block28;
                }
                case 13: {
                    // Setting 13 is an int: 0 sets completed and any other value clears it.
                    bl = 0 == dataInput.readInt();
                    this.completed = bl;
                    break block28;
                }
                case 19: {
                    this.queryText = dataInput.readUTF();
                    break block28;
                }
                case 20: {
                    this.queryExtra = dataInput.readUTF();
                    break block28;
                }
                case 21: {
                    break block28;
                }
                case 22: {
                    this.routeType = dataInput.readInt();
                    break block28;
                }
                case 23: {
                    this.nameOverride = dataInput.readUTF();
                    break block28;
                }
                case 3: {
                    this.regionMode = dataInput.readInt();
                    break block28;
                }
                case 31: {
                    this.level = dataInput.readInt();
                    break block28;
                }
                case 29: {
                    this.showHints = dataInput.readBoolean();
                    break block28;
                }
                case 9: {
                    this.searchLimit = dataInput.readInt();
                    break block28;
                }
                case 30: {
                    this.resumeStep = dataInput.readInt();
                    this.savedStep = this.resumeStep;
                    break block28;
                }
                case 51: {
                    this.loadMode = dataInput.readInt();
                    break block28;
                }
                case 54: {
                    // Values below 5 become 10, and the clamp keeps the result at 5 or more. The
                    // timeout is minutes multiplied by 60000. Example: a stored 3 becomes 10 and
                    // gives 600000 ms, while a stored 15 gives 900000 ms.
                    int minutes = dataInput.readInt();
                    if (minutes < 5) {
                        minutes = 10;
                    }
                    this.saveIntervalMins = minutes = NavigationController.clampMinutes(minutes);
                    if (this.mapListener != null) {
                        this.mapListener.setMode(this.saveIntervalMins);
                    }
                    long timeout = (long)minutes * 60000L;
                    this.routeTimeoutMillis = timeout;
                    break block28;
                }
                case 55: {
                    this.trackingEnabled = dataInput.readBoolean();
                    break block28;
                }
                case 4: {
                    // An unknown stored code is ignored by chooseLanguage, which keeps the
                    // language unchanged for the constructor's fallback.
                    this.chooseLanguage(dataInput.readUTF());
                    break block28;
                }
                case 8: {
                    this.selectionIndex = dataInput.readInt();
                    break block28;
                }
                case 7: {
                    this.categoryIndex = dataInput.readInt();
                    break block28;
                }
                case 58: {
                    this.slotX = dataInput.readInt();
                    break block28;
                }
                case 16: {
                    this.maskValue = dataInput.readInt();
                    break block28;
                }
                case 59: {
                    this.slotY = dataInput.readInt();
                    break block28;
                }
                case 60: {
                    this.slotU = dataInput.readInt();
                    break block28;
                }
                case 61: {
                    this.slotV = dataInput.readInt();
                    break block28;
                }
                case 62: {
                    this.slotW = dataInput.readInt();
                    break block28;
                }
                case 6: {
                    this.sortOrder = dataInput.readInt();
                    break block28;
                }
                case 5: {
                    this.sortMode = dataInput.readInt();
                    // A stored sort mode of 2 is read as 0.
                    if (this.sortMode != 2) break block28;
                    this.sortMode = 0;
                    break block28;
                }
                case 57: {
                    this.gpsTracker.load(dataInput);
                    break block28;
                }
                case 65: {
                    this.saveEnabled = dataInput.readBoolean();
                    break block28;
                }
                case 1: {
                    this.scaleFactor = dataInput.readDouble();
                    break block28;
                }
                case 46: {
                    // The count is followed by that many UTF keys, each becoming a region with
                    // order -1. These are the entries that findRegion(-1, key) later matches.
                    int n4 = dataInput.readInt();
                    this.contactCategories = new Collector(n4);
                    for (int i2 = 0; i2 < n4; ++i2) {
                        String string = dataInput.readUTF();
                        this.contactCategories.add(new ImageCache(-1, string, null));
                    }
                    break block28;
                }
                case 48: {
                    // Kept pending until getSelectedRegion matches it against the region list.
                    this.pendingRegionIndex = dataInput.readInt();
                    break block28;
                }
                case 64: {
                    int n5 = dataInput.readInt();
                    this.favorites = new Collector(n5);
                    for (int i3 = 0; i3 < n5; ++i3) {
                        RecentSearch entry = new RecentSearch();
                        // RecentSearch reads from a DataInputStream, so this setting needs the
                        // input to be one, or the cast throws ClassCastException.
                        entry.readFrom((DataInputStream)dataInput);
                        this.favorites.add(entry);
                    }
                    break block28;
                }
            }
        }
    }

    /**
     * Writes the current value of one setting id. Unknown ids write nothing. Settings 27, 21, 23
     * and 48 write nothing when their source is null.
     */
    public final void writeField(int n, DataOutput dataOutput) throws IOException {
        block27 : {
            switch (n) {
                case 0: {
                    // Setting 0 stores the map centre from appState, not seedA and seedB.
                    dataOutput.writeInt(this.appState.getCenterX());
                    dataOutput.writeInt(this.appState.getCenterY());
                    break block27;
                }
                case 63: {
                    dataOutput.writeLong(this.exportTimestamp);
                    break block27;
                }
                case 14: {
                    dataOutput.writeBoolean(this.soundOn);
                    dataOutput.writeBoolean(this.vibrate);
                    break block27;
                }
                case 24: {
                    dataOutput.writeBoolean(this.includeRoute);
                    break block27;
                }
                case 27: {
                    if (this.selectedKey == null) break;
                    dataOutput.writeInt(this.selectedKey.key);
                    break block27;
                }
                case 65: {
                    dataOutput.writeBoolean(this.saveEnabled);
                    break block27;
                }
                case 10: {
                    dataOutput.writeBoolean(this.reroute);
                    break block27;
                }
                case 49: {
                    dataOutput.writeBoolean(this.autoRecalc);
                    break block27;
                }
                case 50: {
                    dataOutput.writeBoolean(this.autoStart);
                    break block27;
                }
                case 53: {
                    dataOutput.writeBoolean(this.fixedRoute);
                    break block27;
                }
                case 52: {
                    break block27;
                }
                case 55: {
                    dataOutput.writeBoolean(this.trackingEnabled);
                    break block27;
                }
                case 29: {
                    dataOutput.writeBoolean(this.showHints);
                    break block27;
                }
                case 11: {
                    dataOutput.writeBoolean(this.completed);
                    break block27;
                }
                case 19: {
                    EncodingUtil.writeOptionalUTF(this.queryText, dataOutput);
                    break block27;
                }
                case 20: {
                    EncodingUtil.writeOptionalUTF(this.queryExtra, dataOutput);
                    break block27;
                }
                case 21: {
                    if (this.selectedRegion == null) break;
                    dataOutput.writeUTF(this.selectedRegion.getKey());
                    break block27;
                }
                case 23: {
                    if (this.nameOverride == null) break;
                    dataOutput.writeUTF(this.nameOverride);
                    break block27;
                }
                case 46: {
                    // An empty or missing list is written as a count of 0, so a later read makes
                    // an empty list.
                    if (this.contactCategories == null || this.contactCategories.size <= 0) {
                        dataOutput.writeInt(0);
                        break block27;
                    }
                    dataOutput.writeInt(this.contactCategories.size);
                    for (int i2 = 0; i2 < this.contactCategories.size; ++i2) {
                        String string = ((ImageCache)this.contactCategories.get(i2)).getKey();
                        dataOutput.writeUTF(string);
                    }
                    break block27;
                }
                case 48: {
                    if (this.selectedRegion == null) break;
                    dataOutput.writeInt(this.selectedRegion.getOrder());
                    break block27;
                }
                case 64: {
                    // As with setting 46, an empty or missing list is written as count 0. Entries
                    // need a DataOutputStream to write to.
                    if (this.favorites == null || this.favorites.size <= 0) {
                        dataOutput.writeInt(0);
                        break block27;
                    }
                    dataOutput.writeInt(this.favorites.size);
                    for (int i3 = 0; i3 < this.favorites.size; ++i3) {
                        RecentSearch entry = (RecentSearch)this.favorites.get(i3);
                        entry.writeTo((DataOutputStream)dataOutput);
                    }
                    break block27;
                }
                case 22: {
                    dataOutput.writeInt(this.routeType);
                    break block27;
                }
                case 3: {
                    dataOutput.writeInt(this.regionMode);
                    break block27;
                }
                case 31: {
                    dataOutput.writeInt(this.level);
                    break block27;
                }
                case 9: {
                    dataOutput.writeInt(this.searchLimit);
                    break block27;
                }
                case 30: {
                    dataOutput.writeInt(this.resumeStep);
                    break block27;
                }
                case 51: {
                    dataOutput.writeInt(this.loadMode);
                    break block27;
                }
                case 54: {
                    dataOutput.writeInt(this.saveIntervalMins);
                    break block27;
                }
                case 4: {
                    // Requires a language, which the constructor always sets.
                    dataOutput.writeUTF(this.language.getCode());
                    break block27;
                }
                case 8: {
                    dataOutput.writeInt(this.selectionIndex);
                    break block27;
                }
                case 7: {
                    dataOutput.writeInt(this.categoryIndex);
                    break block27;
                }
                case 58: {
                    dataOutput.writeInt(this.slotX);
                    break block27;
                }
                case 16: {
                    dataOutput.writeInt(this.maskValue);
                    break block27;
                }
                case 59: {
                    // The increment comes before the write, so each save stores a count one higher
                    // than the last.
                    ++this.slotY;
                    dataOutput.writeInt(this.slotY);
                    break block27;
                }
                case 60: {
                    dataOutput.writeInt(this.slotU);
                    break block27;
                }
                case 61: {
                    dataOutput.writeInt(this.slotV);
                    break block27;
                }
                case 62: {
                    dataOutput.writeInt(this.slotW);
                    break block27;
                }
                case 6: {
                    dataOutput.writeInt(this.sortOrder);
                    break block27;
                }
                case 5: {
                    dataOutput.writeInt(this.sortMode);
                    break block27;
                }
                case 57: {
                    this.gpsTracker.save(dataOutput);
                    break block27;
                }
                case 1: {
                    // Setting 1 stores appState's zoom rather than scaleFactor.
                    dataOutput.writeDouble(this.appState.getZoom());
                    break block27;
                }
            }
        }
    }

    /**
     * Reads the settings in one fixed sequence from a stream that carries no ids, so the order
     * must match the stream's layout exactly. Four bytes between settings 8 and 9 are skipped
     * without being read into any field.
     */
    public final void readFrom(DataInputStream dataInputStream) throws IOException {
        this.readField(0, dataInputStream);
        this.readField(1, dataInputStream);
        this.readField(27, dataInputStream);
        this.readField(3, dataInputStream);
        this.readField(4, dataInputStream);
        this.readField(5, dataInputStream);
        this.readField(6, dataInputStream);
        this.readField(7, dataInputStream);
        this.readField(8, dataInputStream);
        dataInputStream.skipBytes(4);
        this.readField(9, dataInputStream);
        this.readField(10, dataInputStream);
        this.readField(11, dataInputStream);
    }

    /**
     * Home shares currentItem with setCurrentPosition and getCurrentItem, so setting one replaces
     * the other.
     */
    public final void setHome(Place item, boolean bl) {
        this.currentItem = item;
        this.homeFlag = bl;
    }

    public final boolean hasHome() {
        return this.homeFlag;
    }

    public final Place getHome() {
        return this.currentItem;
    }

    public final void setContactType(int n, boolean bl) {
        this.contactType = n;
        this.contactFirst = bl;
    }

    /**
     * Field id 105 is the PIM Contact FORMATTED_NAME, used when contactFirst is set, and 106 is
     * NAME. contactType 5 (PIMItem STRING_ARRAY) joins the non-null parts, each followed by a
     * space: {"A", null, "B"} gives "A B ". Type 4 (STRING) appends the single value. Any other
     * type returns "".
     */
    public final String formatContact(Contact contact) {
        int n = 106;
        StringBuffer stringBuffer = new StringBuffer();
        if (this.contactFirst) {
            n = 105;
        }
        if (this.contactType == 5) {
            String[] arrstring = contact.getStringArray(n, 0);
            for (int i2 = 0; i2 < arrstring.length; ++i2) {
                if (arrstring[i2] == null) continue;
                stringBuffer.append(new StringBuffer().append(arrstring[i2]).append(" ").toString());
            }
        } else if (this.contactType == 4) {
            stringBuffer.append(contact.getString(n, 0));
        }
        return stringBuffer.toString();
    }

    public final Contact[] getContacts() {
        return this.contacts;
    }

    public final void setContacts(Contact[] contacts) {
        this.contacts = contacts;
    }

    public final byte getContactNameFormat() {
        return this.contactNameMode;
    }

    public final void setContactNameMode(byte mode) {
        this.contactNameMode = mode;
    }

    public final Contact[] getSelectedContacts() {
        return this.selectedContacts;
    }

    public final void setSelectedContacts(Contact[] contacts) {
        this.selectedContacts = contacts;
    }

    /**
     * Built on first use, with a renderer from appContext wrapped around it. getMenu reaches the
     * same screen.
     */
    public final Screen2 getPreferences() {
        if (this.listScreen == null) {
            this.listScreen = new ServiceScreen();
            this.listScreen.setWrapped(this.appContext.createRenderer(this.listScreen));
        }
        return this.listScreen;
    }

    public final void setRegionText(String string) {
        this.queryText = string;
    }

    public final void setQueryExtra(String string) {
        this.queryExtra = string;
    }

    public final void setIncludeRoute(boolean bl) {
        this.includeRoute = bl;
    }

    public final String getQueryText() {
        return this.queryText;
    }

    public final boolean isIncludeRoute() {
        return this.includeRoute;
    }

    public final String getQueryExtra() {
        return this.queryExtra;
    }

    public final SearchDescriptor getRegionInfo() {
        return this.searchDescriptor;
    }

    public final void setSearchDescriptor(SearchDescriptor descriptor) {
        this.searchDescriptor = descriptor;
    }

    public final AppContext3 getPlatform() {
        return this.appContext;
    }

    public final Host getSystemInfo() {
        return this.appContext.getInputHandler();
    }

    public final long getSearchHandle() {
        return this.searchHandle;
    }

    public final Place getFocusItem() {
        return this.focusItem;
    }

    /**
     * Works on the category image store: it marks the last page as current, flushes, closes and
     * releases every open item, and saves the index under the store's name. An IOException stops
     * the sequence part way and is ignored.
     */
    public final void clearRegions() {
        CategoryImages images = this.categoryImages;
        if (images != null) {
            try {
                images.index.currentPage = images.lastPage;
                images.flush();
                for (int i2 = 0; i2 < images.count; ++i2) {
                    if (images.items[i2] == null) continue;
                    images.store.close(images.items[i2]);
                    images.items[i2] = null;
                }
                images.store.save(images.name, images.index);
            } catch (IOException ignored) {
            }
        }
    }

    public final CategoryImages getImageCache() {
        return this.categoryImages;
    }

    public final ImageCache[] getRegionList() {
        return this.regions;
    }

    public final void setRegions(ImageCache[] regionList, String string) {
        this.regions = regionList;
        this.regionName = string;
    }

    /**
     * Moves the region to the front of the recently-used list and copies the old entries after it,
     * skipping those for which region.score returns 0, until five are held. Example: [a, b, c, d,
     * e] with x new gives [x, a, b, c, d]. If score(b) is 0, it gives [x, a, c, d, e].
     */
    public final void removeContactCategory(ImageCache region) {
        int i2;
        Collector list = new Collector(5);
        list.add(region);
        for (i2 = 0; i2 < this.contactCategories.size && list.size < 5; ++i2) {
            if (region.score(this.contactCategories.get(i2)) == 0) continue;
            list.add(this.contactCategories.get(i2));
        }
        this.contactCategories = list;
    }

    /**
     * Moves entry n to the front and keeps the others in their order, up to five. Example: n = 2
     * in [a, b, c, d, e] gives [c, a, b, d, e].
     */
    public final void removeContactCategoryAt(int n) {
        Collector list = new Collector(5);
        list.add(this.contactCategories.get(n));
        for (int i2 = 0; i2 < this.contactCategories.size && list.size < 5; ++i2) {
            if (i2 == n) continue;
            list.add(this.contactCategories.get(i2));
        }
        this.contactCategories = list;
    }

    public final Collector getContactCategories() {
        return this.contactCategories;
    }

    public final WorkScheduler getVoiceDataStore() {
        return this.workScheduler;
    }

    public final DeviceState getTrafficEvents() {
        return this.deviceState;
    }

    public final GpsTracker getEventTransceiver() {
        return this.gpsTracker;
    }

    public final GpsStatusMonitor getStatusSetter() {
        return this.connectionMonitor;
    }

    public final boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    /**
     * The new value also goes to the map listener's lock state when one is registered.
     */
    public final void setTrackingEnabled(boolean bl) {
        this.trackingEnabled = bl;
        if (this.mapListener != null) {
            this.mapListener.setLocked(this.trackingEnabled);
        }
    }

    public final void onEvent(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    /**
     * Brings a registered map listener up to date with tracking, the fixed-route flag and the
     * interval from setting 54.
     */
    public final void onClose() {
        if (this.mapListener != null) {
            this.mapListener.setLocked(this.trackingEnabled);
            this.mapListener.setVisible(this.fixedRoute);
            this.mapListener.setMode(this.saveIntervalMins);
        }
    }

    public final int getLastSelected() {
        return this.lastSelected;
    }

    public final void setLastSelected(int n) {
        this.lastSelected = n;
    }

    /**
     * Builds the shared unit strings only if none exist yet, using the same mode texts as
     * setRegionMode plus texts 764 to 766 and ".". setRegionMode later updates that same instance.
     */
    public final void showRegionPicker() {
        String string = this.laneFactory.getText((short) 764);
        String string2 = this.laneFactory.getText((short) 765);
        String string3 = this.laneFactory.getText((short) 766);
        String string4 = ".";
        String string5 = null;
        String string6 = null;
        String string7 = null;
        String string8 = null;
        String string9 = null;
        switch (this.regionMode) {
            case 2: {
                string5 = this.laneFactory.getText((short) 760);
                string6 = this.laneFactory.getText((short) 758);
                string7 = this.laneFactory.getText((short) 769);
                string8 = this.laneFactory.getText((short) 768);
                string9 = this.laneFactory.getText((short) 763);
                break;
            }
            case 0: {
                string5 = this.laneFactory.getText((short) 759);
                string6 = this.laneFactory.getText((short) 757);
                string7 = string5;
                string8 = string6;
                string9 = this.laneFactory.getText((short) 762);
                break;
            }
            default: {
                string5 = this.laneFactory.getText((short) 761);
                string6 = this.laneFactory.getText((short) 758);
                string7 = this.laneFactory.getText((short) 770);
                string8 = this.laneFactory.getText((short) 768);
                string9 = this.laneFactory.getText((short) 763);
            }
        }
        if (UnitStrings.defaultInstance == null) {
            UnitStrings.defaultInstance = new UnitStrings(this.regionMode, string5, string6, string7, string8, string9, string, string2, string3, string4);
        }
        UnitStrings formatter = UnitStrings.defaultInstance;
    }

    public final StaticListsLoader getStaticLists() {
        return this.staticLists;
    }

    /**
     * Activates the current action's screen again.
     */
    public final void pauseStep() {
        this.screenManager.activateScreen(ScreenManager.getCurrentAction());
    }

    public final RecordTable getRecordTable() {
        return this.recordTable;
    }

    public final int getRegionIdA() {
        return this.regionIdA;
    }

    public final void setRegionIdA(int n) {
        this.regionIdA = n;
    }

    public final int getRegionIdB() {
        return this.regionIdB;
    }

    public final void setRegionIdB(int n) {
        this.regionIdB = n;
    }

    public final void setFormControl(FormControl control) {
        this.formControl = control;
    }

    public final FormControl getVoiceStyle() {
        return this.formControl;
    }

    public final void setScreenSize(int n, int n2) {
        this.screenWidth = n;
        this.screenHeight = n2;
    }

    /**
     * True only for a height of exactly 240 and a width above 325. Example: 400x240 gives true,
     * while 320x240 and 400x320 give false.
     */
    public final boolean isLandscapeWide() {
        if (this.screenHeight == 240 && this.screenWidth > 325) {
            return true;
        }
        return false;
    }

    /**
     * Floors the value at 5 and leaves larger values unchanged. Example: 2 gives 5 and 12 gives
     * 12.
     */
    public static int clampMinutes(int n) {
        if (n < 5) {
            return 5;
        }
        return n;
    }

    /**
     * Each call makes a new source and watcher and adds another listener to the connection
     * monitor.
     */
    public final void startLocationSource() {
        this.locationSource = new LocationSource();
        this.positionWatcher = new PollingWatcher(this.locationSource);
        this.connectionMonitor.addListener(this.positionWatcher);
    }

    public final void stopLocationSource() {
        if (this.positionWatcher == null || this.locationSource == null) {
            return;
        }
        this.positionWatcher.stop();
    }

    public final PollingWatcher getSearchService() {
        return this.positionWatcher;
    }

    /**
     * Requires startLocationSource to have run. It is true only while the watcher runs and its
     * latest value has coordinates that GeoPoint.isInRange accepts and a radius of 0 or more. A
     * missing value gives false.
     */
    public final boolean hasNextRoute() {
        boolean bl = this.positionWatcher.isRunning();
        InputEvent event = this.positionWatcher.getValue();
        boolean bl2 = false;
        bl2 = event != null && GeoPoint.isInRange(event.latitude, event.longitude) && event.radius >= 0;
        if (bl && bl2) {
            return true;
        }
        return false;
    }

    public final boolean isRunning() {
        return this.routeActive;
    }

    public final void setRouteActive(boolean bl) {
        this.routeActive = bl;
    }

    static {
        new Language(Language.ENGLISH, "EN");
        // The full language table, filtered by buildLanguages. Its US entry is built here with
        // Language.fromAll.
        LANGUAGES = new Language[]{Language.CZECH, Language.DANISH, Language.GERMAN, Language.GREEK, Language.ENGLISH, Language.SPANISH, Language.FINNISH, Language.FRENCH, Language.HUNGARIAN, Language.ITALIAN, Language.DUTCH, Language.NORWEGIAN, Language.POLISH, Language.PORTUGUESE, Language.RUSSIAN, Language.SLOVENIAN, Language.SWEDISH, Language.TURKISH, Language.fromAll("US", "eng_usa", "English (US)", 60, 12, "EN", "us", "us"), Language.CHINESE_YUE_HANS, Language.CHINESE_YUE_HANT_HK, Language.CHINESE_CMN_HANS, Language.CHINESE_CMN_HANT};
        // The 40 ids of the stored settings. It leaves out 12, 13 and 21, which readField also
        // accepts.
        CATEGORY_IDS = new int[]{9, 10, 11, 14, 16, 29, 30, 31, 0, 1, 27, 3, 4, 5, 6, 7, 8, 19, 20, 22, 23, 24, 46, 48, 49, 50, 51, 52, 53, 54, 55, 57, 58, 59, 60, 61, 62, 63, 64, 65};
    }

    /**
     * The user's account data from the server (user id, rights, PIN entry); null until it has come.
     * The same object as getProfileSettings.
     */
    public final Settings getPendingActivation() {
        return this.settings;
    }

    /**
     * Route cost choice of the settings screen (setting 6; see getRouteModeLabel).
     */
    public final int getSavedServerIndex() {
        return this.getSortOrder();
    }

    public final void setSavedServerIndex(int n) {
        this.setSortOrder(n);
    }

    /**
     * Route vehicle choice of the settings screen (setting 5; 1 on foot, see getRouteModeLabel).
     */
    public final int getOptionIndex() {
        return this.getSortMode();
    }

    public final void setOptionIndex(int n) {
        this.setSortMode(n);
    }

    /**
     * Voice prompts switched off (the mute setting 11, see isCompleted).
     */
    public final boolean isSecureMode() {
        return this.isCompleted();
    }

    public final void setSecure(boolean bl) {
        this.setCompleted(bl);
    }

    /**
     * Whether the voice prompts of guidance are paused from the start (the mute setting 11).
     */
    public final boolean isPaused() {
        return this.isCompleted();
    }

    /**
     * Setting 50 (see isAutoStart).
     */
    public final void setAutoStart(boolean bl) {
        this.autoStart = bl;
    }

    /**
     * Setting 49 (see isAutoRecalc).
     */
    public final void setEncrypt(boolean bl) {
        this.autoRecalc = bl;
    }

    /**
     * Route option of the settings screen kept as setting 30 (see getSavedStep).
     */
    public final int getOption() {
        return this.getSavedStep();
    }

    public final void setOption(int n) {
        this.setSavedStep(n);
    }

    /**
     * Toll road choice of the settings screen (setting 7): 0 allowed, 1 avoided.
     */
    public final int getTimeout() {
        return this.categoryIndex;
    }

    public final void setTimeout(int n) {
        this.categoryIndex = n;
    }

    public final boolean shouldAvoidTollRoads() {
        return this.categoryIndex == 1;
    }

    /**
     * Highway choice of the settings screen (setting 8): 0 allowed, 1 avoided.
     */
    public final int getRetry() {
        return this.selectionIndex;
    }

    public final void setRetry(int n) {
        this.selectionIndex = n;
    }

    public final boolean shouldAvoidHighways() {
        return this.selectionIndex == 1;
    }

    /**
     * Reacting to leaving the route (setting 10, see isReroute): the off-track alert.
     */
    public final boolean isEncrypted() {
        return this.reroute;
    }

    public final void setUseProxy(boolean bl) {
        this.setReroute(bl);
    }

    public final boolean isOffTrackAlertEnabled() {
        return this.reroute;
    }

    /**
     * Traffic information on (setting 55, see isTrackingEnabled); it is refreshed every
     * getRouteTimeoutMillis.
     */
    public final boolean isTrafficInfoEnabled() {
        return this.trackingEnabled;
    }

    /**
     * Set when the start-up task locks the application (a trial build: HardwareKeysMenu.lockScreen);
     * the map screen then offers no exit command.
     */
    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * True while the route is followed: RouteState.state 2 (following) or 3 (position matched).
     */
    public final boolean isNavigating() {
        return this.routeState != null && (this.routeState.state == 2 || this.routeState.state == 3);
    }

    /**
     * The map HUD shows the turns of the route in the map's route modes, 0 follow and 1 overview.
     */
    public final boolean isLabelsVisible() {
        return this.preference == 0 || this.preference == 1;
    }

    /**
     * Told by ServiceClient when it changes server: the map's tile requester takes its tiles from
     * the new one. Before the map exists there is nothing to tell.
     */
    public final void serverChanged(String url) {
        if (this.appState != null && this.appState.mapView != null) {
            this.appState.mapView.drawer.getController().getScheduler().setBaseUrl(url);
        }
    }

    /**
     * The busy flag of a server request: the wait screen (ActivationController) clears it once the
     * outcome has been handled, except where the request goes on (transport failure, a switch to
     * activation, activation itself).
     */
    private boolean busy;

    public final void setBusy(boolean bl) {
        this.busy = bl;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    /**
     * The browser of the in-app service pages (the services menu), made with its host.
     */
    public final Navigator getMenu() {
        return getPreferences().getWrapped();
    }
}
