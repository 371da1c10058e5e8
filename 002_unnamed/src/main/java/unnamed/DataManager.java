/*
 * Holds one shared instance that owns six loaders built on the same record store, and tracks which
 * of them have finished loading. init must run before getInstance returns anything but null.
 * loadAll retries only the parts whose load has not yet succeeded, and each getter returns null
 * until its part has loaded. releaseAll drops the data held by four of the loaders and clears the
 * image caches. openResource reads a named resource from storage and falls back to a classpath
 * resource.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class DataManager {

  private CountryDatabase       settings;
  private boolean        settingsLoaded;
  private PoiDatabase        profile;
  private boolean        profileLoaded;
  private SoundManager         places;
  private boolean        placesLoaded;
  private TextResource      localeData;
  private boolean        localeLoaded;
  private ImageResources     mapData;
  private boolean        mapDataLoaded;
  private ResourceLoader   cacheData;
  private boolean        cacheDataLoaded;

  /**
   * Stays null until init is first called.
   */
  private static DataManager instance = null;

  private DataManager(RecordStoreManager recordStore, String textResourceName) {
    this.settings = new CountryDatabase(recordStore);
    this.profile = new PoiDatabase(recordStore);
    this.places = new SoundManager(recordStore);
    this.localeData = new TextResource(recordStore, textResourceName);
    this.mapData = new ImageResources(recordStore);
    this.cacheData = new ResourceLoader(recordStore);

    this.localeLoaded = false;
    this.settingsLoaded = false;
    this.profileLoaded = false;
    this.placesLoaded = false;
    this.mapDataLoaded = false;
    this.cacheDataLoaded = false;
  }

  /**
   * Only the first call creates the instance; later calls are ignored, even when they pass a
   * different store or resource name.
   */
  public static void init(RecordStoreManager recordStore, String textResourceName) {
    if (DataManager.instance == null) {
      DataManager.instance = new DataManager(recordStore, textResourceName);
    }
  }

  public static DataManager getInstance() {
    return DataManager.instance;
  }

  /**
   * ResourceUtil.readNamedResource yields bytes or null. On null, the class loader is asked for
   * the same path, and that lookup can also return null.
   */
  final InputStream openResource(String storeName, String resourcePath) {
    InputStream data = null;

    byte[] buffer;
    
    if ((buffer = ResourceUtil.readNamedResource(storeName, resourcePath)) != null) {
      data = new ByteArrayInputStream(buffer);
    } else {
      data = getClass().getResourceAsStream(resourcePath);
    }

    return data;
  }

  /**
   * The result needs locale, settings, profile, map data and places to be loaded. Cache data is
   * tried on each call but is not required for true. After a part loads, later calls skip it, so
   * repeated calls only retry the parts that failed.
   */
  public final boolean loadAll() {
    if (!localeLoaded) {
      loadLocale();
    }
    if (!settingsLoaded) {
      settingsLoaded = settings.loadData();
    }
    if (!profileLoaded) {
      profileLoaded = profile.loadData();
    }
    if (!mapDataLoaded) {
      mapDataLoaded = mapData.loadData();
    }
    if (!placesLoaded) {
      loadPlaces();
    }
    if (!cacheDataLoaded) {
      loadCacheData();
    }
    if (localeLoaded && settingsLoaded && profileLoaded && mapDataLoaded && placesLoaded) {
      return true;
    }
    return false;
  }

  /**
   * Unlike loadLocale, this reloads even when places are already loaded and overwrites the flag
   * with the new result.
   */
  public final boolean loadPlaces() {
    placesLoaded = places.loadData();
    return placesLoaded;
  }

  public final boolean loadLocale() {
    if (!localeLoaded) {
      localeLoaded = localeData.loadData();
    }
    return localeLoaded;
  }

  public final boolean loadCacheData() {
    cacheDataLoaded = cacheData.loadData();
    return cacheDataLoaded;
  }

  public final CountryDatabase getSettings() {
    if (settingsLoaded) {
      return settings;
    }
    return null;
  }

  public final PoiDatabase getProfile() {
    if (profileLoaded) {
      return profile;
    }
    return null;
  }

  public final SoundManager getPlaces() {
    if (placesLoaded) {
      return places;
    }
    return null;
  }

  public final ImageResources getMapData() {
    if (mapDataLoaded) {
      return mapData;
    }
    return null;
  }

  public final ResourceLoader getCacheData() {
    if (cacheDataLoaded) {
      return cacheData;
    }
    return null;
  }

  /**
   * Clears the data inside each loaded part, but leaves this class's own loaded flags set. The
   * getters therefore keep returning these objects, and loadAll does not load them again. Places
   * and locale data are not touched.
   */
  public final void releaseAll() {
    if (settingsLoaded && settings != null) {
      CountryDatabase recordStoreManager = settings;
      recordStoreManager.countries = null;

      recordStoreManager.loaded = false;
    }
    if (profileLoaded && profile != null) {
      PoiDatabase poiDatabase = profile;

      poiDatabase.root = null;
      poiDatabase.index = null;
    }
    if (mapDataLoaded && mapData != null) {
      ImageResources imageResources = mapData;
      imageResources.indexByName = null;
      ImageCache.clearCache();
    }
    if (cacheDataLoaded && cacheData != null) {
      ResourceLoader resourceTable = cacheData;
      resourceTable.index = null;
      DeckResources.clear();
    }
  }
  
  
}
