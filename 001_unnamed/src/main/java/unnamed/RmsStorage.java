/*
 * Persists the application's state in MIDP record stores, one store per kind of data, and loads it
 * back into the navigation controller, the service client, the splash table and the favourites.
 * Most stores keep a 4-byte version number in record 1 and their payload from record 2 on.
 * createStore builds a store with that header, and openValidated only hands out a store whose
 * header matches, deleting it otherwise. A separate "versions" store holds the expected versions
 * of the maps, settings, userdata and favorites stores. All reads and writes go through the single
 * streams buffer, and most failures are caught so that the call has no effect, returns null, -1 or
 * false, or deletes the damaged store so the next save starts afresh.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RmsStorage {
  /**
   * Name of the store holding the selected id in record 2 and a saved SamplingTask in record 3;
   * several methods open the same store through the literal "locator" instead.
   */
  public static final String RECORDSTORE_LOCATOR = "locator";
  /**
   * Returned by getInstance; the constructor does not assign it, so it is null unless assigned
   * from outside this class.
   */
  public static RmsStorage instance;
  private ServiceClient serverList;
  /**
   * Shared serialization buffer: every save fills it through beginWrite and then hands it to
   * appendRecord or updateRecord, and every load reads one record through readRecord, so the data
   * of one call must not be mixed with another's; most methods are synchronized on this object for
   * that reason.
   */
  public RecordBuffer streams;
  /**
   * Opened by loadFavorites and kept open for addFavorite, updateFavorite, removeFavorite,
   * clearFavorites and isFull; it is static, so all instances share it, and it is null until
   * loadFavorites has run.
   */
  private static RecordStore favoritesStore;
  private RecordStore userDataStore;
  /**
   * Favourites stored in the short form, a byte 2 followed by an id; loadFavorites and
   * updateFavorite add to it, and removeFavorite and clearFavorites take from it.
   */
  private Collector favorites;
  /**
   * When true, applyLocator, updateLocator and saveTopRegions change only in-memory values and
   * write nothing.
   */
  boolean offlineMode;
  boolean fallbackActive;
  /**
   * Current locator, mirrored in record 1 of the userdata store; an empty string means none is
   * stored.
   */
  public String locator;

  public static RmsStorage getInstance() {
    if (RmsStorage.instance!=null) return RmsStorage.instance;
    return null;
  }
  public RmsStorage(final ServiceClient serverList) throws RecordStoreFullException {
    this.streams=new RecordBuffer(4000);
    this.favorites=new Collector();
    this.offlineMode=false;
    this.locator="";
    this.serverList=serverList;
    // Runs before openUserData, so a userdata store whose expected version (record 3 of the
    // versions store) is not 2 has already been deleted when it is opened.
    this.initVersions();
    // Only a full record store aborts construction; any other RecordStoreException or IOException
    // is swallowed and the object keeps its defaults, such as an empty locator.
    try {
      this.loadServerList(serverList);
      this.openUserData();
      System.gc();
    }
    catch (final RecordStoreFullException e) {throw e;}
    catch (final RecordStoreException e) {}
    catch (final IOException e2) {}
  }
  /**
   * Splash store layout: record 1 holds version 1000, record 2 the selected index, record 3 the
   * provider list as pairs of ints, and later records hold splash data added by
   * appendSplashRecord.
   */
  public final synchronized void loadSplashProviders(final RecordTable recordTable) {
    boolean updateStore = false;
    RecordStore store = null;
    try {
      // Opens the store at version 1000 or rebuilds it, padded so that records 2 and 3 exist; on a
      // new store both are empty.
      store = this.openOrCreateStore("splashvendor", 1000, 2);
      // Loads only when both the index and the list hold data. A fresh store has exactly 3 records
      // with both empty and is kept. Empty records in a store of any other size mark it as
      // inconsistent, and it is then deleted.
      if (store.getRecordSize(2)>0&&store.getRecordSize(3)>0) {
        final int selectedId = this.streams.readRecord(store, 2).readInt();
        recordTable.selectedId = selectedId;
        final DataInputStream dataInputStream = this.streams.readRecord(store, 3);
        try {
          // Each entry takes 8 bytes (two ints); a 20-byte list gives two entries and its last 4
          // bytes are ignored. An IOException partway through keeps the entries already added.
          while (dataInputStream.available()>=8) {
            final int int1 = dataInputStream.readInt();
            final int int2 = dataInputStream.readInt();
            recordTable.records.addElement(new IntCell(int1, int2));
          }
        }
        catch (IOException ex) {}
      }
      else if (store.getNumRecords()!=3) updateStore=true; }
    catch (final RecordStoreException ignore) {  updateStore=true;
    }
    catch (final IOException ignore) {  updateStore=true;
    }
    catch (final RuntimeException error) {
      System.err.println("WARNING! - RuntimeException when loading splashscreen providers!");
      updateStore=true;
    } finally {
      // After a failure or an inconsistent store, closeStore closes the store fully and deletes
      // it, and recordTable is reset; otherwise the store is closed once.
      closeStore(store, updateStore, "splashvendor");
      if (updateStore)  recordTable.reset();
    }
  }
  /**
   * Rewrites only record 3 from the table, so record 2 and any appended splash data stay; a
   * failure deletes the whole store, data records included.
   */
  public final synchronized void saveSplashProviders(final RecordTable recordTable) {
    boolean updateStore = false;
    RecordStore store = null;
    try {
      store = this.openOrCreateStore("splashvendor", 1000, 2);
      recordTable.writeRecords(this.streams.beginWrite());
      this.streams.updateRecord(store, 3);
    }
    catch (final RecordStoreException ignore) {
      updateStore=true;
    }
    catch (final IOException ignore) {
      updateStore=true;
    } finally {
      closeStore(store, updateStore, "splashvendor");
    }
  }
  /**
   * Writes n into record 2 only, leaving the provider list in record 3 untouched.
   */
  public final synchronized void saveSplashIndex(final int n) {
    boolean updateStore = false;
    RecordStore store = null;
    try {
      store = this.openOrCreateStore("splashvendor", 1000, 2);
      this.streams.beginWrite().writeInt(n);
      this.streams.updateRecord(store, 2);
    }
    catch (final RecordStoreException ignore) {
      updateStore=true;
    }
    catch (final IOException ignore) {
      updateStore=true;
    } finally {
      closeStore(store, updateStore, "splashvendor");
    }
  }
  /**
   * Reads a record written by appendSplashRecord: an int length, then that many bytes. Any failure
   * deletes the whole splash store. The array is allocated from the stored length, so the result
   * stays null only when the failure comes before that length is read.
   */
  public final byte[] readSplashData(final int n) {
    boolean updateStore = false;
    RecordStore store = null;
    byte[] buffer = null;
    try {
      store = this.openValidated("splashvendor", 1000);
      final DataInputStream dataInputStream = this.streams.readRecord(store, n);
      buffer = new byte[dataInputStream.readInt()];
      dataInputStream.readFully(buffer);
    }
    catch (final RecordStoreException ignore) {
      updateStore=true;
    }
    catch (final IOException ignore) {
      updateStore=true;
    } finally {
      closeStore(store, updateStore, "splashvendor");
    }
    return buffer;
  }
  /**
   * Returns the new record id, which readSplashData and deleteSplashRecord take, or -1 on failure,
   * in which case the store has been deleted.
   */
  public final int appendSplashRecord(final byte[] array) {
    boolean updateStore = false;
    RecordStore store = null;
    int appendRecord = -1;
    try {
      store = this.openOrCreateStore("splashvendor", 1000, 2);
      final DataOutputStream beginWrite = this.streams.beginWrite();
      beginWrite.writeInt(array.length);
      beginWrite.write(array);
      appendRecord = this.streams.appendRecord(store);
    }
    catch (final RecordStoreException ignore) {  updateStore=true;    }
    catch (final IOException ignore) {  updateStore=true;    } finally {
      closeStore(store, updateStore, "splashvendor");
    }
    return appendRecord;
  }
  /**
   * Any failure, including an unknown record id, deletes the whole splash store.
   */
  public final void deleteSplashRecord(final int recordId) {
    boolean updateStore = false;
    RecordStore store = null;
    try {
      (store = this.openValidated("splashvendor", 1000)).deleteRecord(recordId);
    }
    catch (final RecordStoreException ignore) {  updateStore=true;    } finally {
      closeStore(store, updateStore, "splashvendor");
    }
  }
  public final synchronized void flush() {}
  public final void setLocator(final String locator) {
    if (locator!=null) this.locator=locator;
  }
  /**
   * Writes the new locator into userdata record 1 before comparing it with the old one. It returns
   * 1 and deletes the locator, topregions, userrights and searchdescriptor stores only when a
   * non-empty locator is replaced by a different one: "" to "a" gives 0, "a" to "b" gives 1, and
   * "a" to "a" gives 0. The bytes use the platform default encoding, the same as openUserData's
   * read.
   */
  public final synchronized int updateLocator(final String locator) throws RecordStoreException {
    if (this.offlineMode) return 0;
    final String locator2 = this.locator;
    final byte[] bytes = locator.getBytes();
    this.userDataStore.setRecord(1, bytes, 0, bytes.length);
    this.locator=locator;
    if (!locator.equals(locator2)&&!"".equals(locator2)) {
      deleteStore("locator");
      deleteStore("topregions");
      deleteStore("userrights");
      deleteStore("searchdescriptor");
      return 1;
    }
    return 0;
  }
  /**
   * Offline, only the field changes and a null is ignored; otherwise the call goes to
   * updateLocator, which also persists the value.
   */
  public final synchronized int applyLocator(final String locator) throws RecordStoreException {
    if (this.offlineMode) {
      this.setLocator(locator);
      return 0;
    }
    return this.updateLocator(locator);
  }
  /**
   * Does nothing until openUserData has set the store. A failed close is ignored so the delete
   * still runs, and reopening recreates an empty record 1, which keeps updateLocator's
   * setRecord(1, ...) valid.
   */
  public final synchronized void clearUserData() {
    try {
      if (this.userDataStore != null) {
        try {
          this.userDataStore.closeRecordStore();
        }
        catch (final RecordStoreNotOpenException ex) {}
        RecordStore.deleteRecordStore("userdata");
        this.locator="";
        this.openUserData();
      }
    }
    catch (final IOException ignore) {}
    catch (final RecordStoreException ignore) {}
  }
  public final synchronized boolean isLocatorEmpty() {
    return this.locator.length()==0;
  }
  /**
   * Guarantees that record 1 exists. An empty store is deleted and recreated with one empty
   * record, so setRecord(1, ...) in updateLocator has a target. Otherwise record 1 becomes the
   * locator, built from the first available() bytes of the buffer's backing array rather than read
   * through the stream.
   */
  void openUserData() throws RecordStoreException, IOException {
    this.userDataStore=RecordStore.openRecordStore("userdata", true);
    if (this.userDataStore.getNumRecords()<1) {
      this.userDataStore.closeRecordStore();
      this.userDataStore=null;
      RecordStore.deleteRecordStore("userdata");
      this.userDataStore=RecordStore.openRecordStore("userdata", true);
      for (int i = 0; i<1; ++i) this.userDataStore.addRecord(null, 0, 0);
    }
    else {
      final DataInputStream dataInputStream = this.streams.readRecord(this.userDataStore, 1);
      if (dataInputStream.available()>0) this.locator=new String(this.streams.buffer.getBuffer(), 0, dataInputStream.available());
      else this.locator="";
    }
  }
  /**
   * Dispatches on the version in record 1 of the settings store. Version 10 means one record per
   * field, each starting with the int field id passed to readField, and version 9 means one block
   * in record 2. Any other value, including -1 for a missing or short header, goes to
   * importLegacySettings, and if that declines the store is deleted. Returns true only when
   * settings were read without an exception.
   */
  public final synchronized boolean loadSettings(final NavigationController navigationController) {
    RecordStore store=null;
    boolean flag = false;
    int readVersion = 0;
    try {
      store=RecordStore.openRecordStore("settings", false);
      if ((readVersion = readVersion(store))==10) {
        final RecordEnumeration enumerateRecords = store.enumerateRecords(null, null, false);
        while (enumerateRecords.hasNextElement()) {
          final int nextRecordId = enumerateRecords.nextRecordId();
          // Record 1 is the version header, not a field.
          if (nextRecordId==1) continue;
          final DataInputStream record = this.streams.readRecord(store, nextRecordId);
          navigationController.readField(record.readInt(), record);
        }
        flag=true;
      }
      else if (readVersion==9) {
        navigationController.readFrom(this.streams.readRecord(store, 2));
        flag=true;
      }
      else {
        final boolean importLegacySettings = importLegacySettings(navigationController, store, this);
        flag=importLegacySettings;
        if (!importLegacySettings) {
          store.closeRecordStore();
          // Closed and nulled first, because an open store cannot be deleted, and so that finally
          // does not close it again.
          store=null;
          RecordStore.deleteRecordStore("settings");
        }
        else flag=true;
      }
    }
    catch (final RecordStoreNotFoundException ignore) {}
    catch (final IOException ignore) {}
    catch (final RecordStoreException ignore) {}    finally {
        if (store!=null) {
            try {   store.closeRecordStore();    }
        catch (RecordStoreException ex3) {}
      }
    }
    return flag;
  }
  // Reads settings written in the version 8 record layout
  private static boolean importLegacySettings(final NavigationController navigationController, final RecordStore store, final RmsStorage rmsStorage) throws RecordStoreException, IOException {
    // Accepts the old layout only when record 2 of the versions store holds 8. A missing versions
    // store throws RecordStoreNotFoundException, which loadSettings ignores without deleting
    // settings.
    final RecordStore versionsStore = RecordStore.openRecordStore("versions", false);
    final int settingsVersion = rmsStorage.streams.readRecord(versionsStore, 2).readInt();
    versionsStore.closeRecordStore();
    if (settingsVersion!=8) return false;
    final DataInputStream record = rmsStorage.streams.readRecord(store, 1);
    navigationController.readField(0, record);
    // The old layout keeps fields at fixed offsets; checking skipBytes' count skips a field in a
    // short record instead of reading from a misaligned position. Record numbers and field ids
    // differ from record 10 on (10 feeds 9, 11 feeds 12, 12 feeds 13), and record 9 is not read.
    if (record.skipBytes(3)==3) navigationController.readField(1, record);
    final DataInputStream record2 = rmsStorage.streams.readRecord(store, 2);
    if (record2.skipBytes(2)==2) navigationController.readField(27, record2);
    navigationController.readField(3, rmsStorage.streams.readRecord(store, 3));
    final DataInputStream record4 = rmsStorage.streams.readRecord(store, 4);
    if (record4.skipBytes(2)==2) navigationController.readField(4, record4);
    navigationController.readField(5, rmsStorage.streams.readRecord(store, 5));
    navigationController.readField(6, rmsStorage.streams.readRecord(store, 6));
    navigationController.readField(7, rmsStorage.streams.readRecord(store, 7));
    navigationController.readField(8, rmsStorage.streams.readRecord(store, 8));
    navigationController.readField(9, rmsStorage.streams.readRecord(store, 10));
    navigationController.readField(12, rmsStorage.streams.readRecord(store, 11));
    navigationController.readField(13, rmsStorage.streams.readRecord(store, 12));
    return true;
  }
  public final synchronized void saveSettings(final NavigationController navigationController) {
    RecordStore appendRecord = null;
    try {
      // Sets the settings version in versions record 2 to 10, deleting the store if it differed,
      // and createStore then replaces any old store with one headed by version 10.
      this.ensureVersion("settings", 2, 10);
      appendRecord=this.createStore("settings", 10);
      final int[] category_IDS = NavigationController.CATEGORY_IDS;
      for (int i = 0; i<category_IDS.length; ++i) {
        final DataOutputStream beginWrite = this.streams.beginWrite();
        beginWrite.writeInt(category_IDS[i]);
        navigationController.writeField(category_IDS[i], beginWrite);
        // Every record starts with the 4-byte field id, so a size of exactly 4 means writeField
        // wrote nothing for that id and no record is stored; loadSettings then never sees that id.
        if (this.streams.buffer.size()>4) this.streams.appendRecord(appendRecord);
      }
    }
    catch (RecordStoreException ex) {}
    catch (IOException ex2) {}
    finally {
      if (appendRecord!=null) {
        try {
          appendRecord.closeRecordStore();
        }
        catch (RecordStoreException ex3) {}
      }
    }
  }
  /**
   * Reads record 2 of the locator store at version 2; a missing store, or one with another version
   * (which openValidated deletes), leaves the selected id unchanged.
   */
  public final synchronized void loadSelectedId() {
    RecordStore openValidated = null;
    try {
      openValidated=this.openValidated("locator", 2);
      NavigationController.getInstance().setSelectedId(this.streams.readRecord(openValidated, 2).readInt());
    }
    catch (RecordStoreNotFoundException ex) {}
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
    finally {
      if (openValidated!=null) {
        try {
          openValidated.closeRecordStore();
        }
        catch (RecordStoreException ex4) {}
      }
    }
  }
  /**
   * Recreates the locator store, dropping any SamplingTask in record 3; the new store holds ids 1
   * and 2, so the next saveSavedLocation appends record 3.
   */
  public final synchronized void saveSelectedId() {
    RecordStore appendRecord = null;
    try {
      appendRecord=this.createStore("locator", 2);
      this.streams.beginWrite().writeInt(NavigationController.getInstance().getSelectedId());
      this.streams.appendRecord(appendRecord);
    }
    catch (RecordStoreException ex) {}
    catch (IOException ex2) {}
    finally {
      if (appendRecord!=null) {
        try {
          appendRecord.closeRecordStore();
        }
        catch (RecordStoreException ex3) {}
      }
    }
  }
  /**
   * Consumes the saved task: record 3 is read and then deleted, so a second call returns null. The
   * version is not checked. Returns null when the store is missing, has fewer than 3 records or
   * cannot be read.
   */
  public final synchronized SamplingTask loadSavedLocation() {
    RecordStore openRecordStore = null;
    SamplingTask current = null;
    try {
      openRecordStore=RecordStore.openRecordStore(RmsStorage.RECORDSTORE_LOCATOR, false);
      // This early return still passes through finally, which closes the store.
      if (openRecordStore.getNumRecords()<3) return current;
      current=new SamplingTask();
      current.readFrom(this.streams.readRecord(openRecordStore, 3));
      openRecordStore.deleteRecord(3);
    }
    catch (RecordStoreNotFoundException ex) {
        current=null;
    }
    catch (RecordStoreException ex2) {
        current=null;
    }
    catch (IOException ex3) {
        current=null;
    }
    finally {
      if (openRecordStore!=null) {
        try {
          openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex4) {}
      }
    }
    return current;
  }
  /**
   * Writes SamplingTask.current only when the next record id is 3, meaning the store was just
   * built by saveSelectedId. Record ids are not reused, so once loadSavedLocation has deleted
   * record 3 nothing is saved until saveSelectedId rebuilds the store. A missing store saves
   * nothing.
   */
  public final synchronized void saveSavedLocation() {
    RecordStore openRecordStore = null;
    final SamplingTask current = SamplingTask.current;
    if (current==null) return;
    try {
      if ((openRecordStore=RecordStore.openRecordStore(RmsStorage.RECORDSTORE_LOCATOR, false)).getNextRecordID()!=3) return;
      current.writeTo(this.streams.beginWrite());
      this.streams.appendRecord(openRecordStore);
    }
    catch (RecordStoreException ex) {}
    catch (IOException ex2) {}
    finally {
      if (openRecordStore!=null) {
        try {
          openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex3) {}
      }
    }
  }
  /**
   * topregions layout: record 1 holds version 4, record 2 the cached name as UTF, and an optional
   * record 3 holds a count followed by that many NamedKey entries. The name is applied first, so a
   * failure in record 3 leaves the new name with the old keys.
   */
  public final synchronized void loadTopRegions() {
    RecordStore openValidated = null;
    try {
      openValidated=this.openValidated("topregions", 4);
      final NavigationController instance = NavigationController.getInstance();
      instance.setCachedName(this.streams.readRecord(openValidated, 2).readUTF());
      if (openValidated.getNumRecords()>=3) {
        final DataInputStream record = this.streams.readRecord(openValidated, 3);
        final NamedKey[] topRegions = new NamedKey[record.readInt()];
        for (int i = 0; i<topRegions.length; ++i) {
          (topRegions[i]=new NamedKey()).readFrom(record);
        }
        instance.setRegionKeys(topRegions);
      }
    }
    catch (RecordStoreNotFoundException ex) {}
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
    finally {
      if (openValidated!=null) {
        try {
          openValidated.closeRecordStore();
        }
        catch (RecordStoreException ex4) {}
      }
    }
  }
  /**
   * The controller receives the keys and name either offline, without writing, or after both
   * records are written; a failed write skips the controller update. A null array stores no record
   * 3 but still sets null keys.
   */
  public final synchronized void saveTopRegions(final NamedKey[] array, final String s) {
    if (this.offlineMode) {
      final NavigationController instance = NavigationController.getInstance();
      instance.setRegionKeys(array);
      instance.setCachedName(s);
      return;
    }
    RecordStore appendRecord = null;
    try {
      appendRecord=this.createStore("topregions", 4);
      this.streams.beginWrite().writeUTF(s);
      this.streams.appendRecord(appendRecord);
      final NavigationController instance2 = NavigationController.getInstance();
      if (array!=null) {
        final DataOutputStream beginWrite = this.streams.beginWrite();
        beginWrite.writeInt(array.length);
        for (int i = 0; i<array.length; ++i) {
          array[i].writeTo(beginWrite);
        }
        this.streams.appendRecord(appendRecord);
      }
      instance2.setRegionKeys(array);
      instance2.setCachedName(s);
    }
    catch (RecordStoreException ex) {}
    catch (IOException ex2) {}
    finally {
      if (appendRecord!=null) {
        try {
          appendRecord.closeRecordStore();
        }
        catch (RecordStoreException ex3) {}
      }
    }
  }
  /**
   * Called from the constructor; a missing or other-version serverlist store (version 1, state in
   * record 2) leaves the client's state unchanged.
   */
  private synchronized void loadServerList(final ServiceClient serviceClient) {
    RecordStore openValidated = null;
    try {
      openValidated=this.openValidated("serverlist", 1);
      serviceClient.readState(this.streams.readRecord(openValidated, 2));
    }
    catch (RecordStoreNotFoundException ex) {}
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
    finally {
      if (openValidated!=null) {
        try {
          openValidated.closeRecordStore();
        }
        catch (RecordStoreException ex4) {}
      }
    }
  }
  public final synchronized void saveServerList(final ServiceClient serviceClient) {
    RecordStore appendRecord = null;
    try {
      appendRecord=this.createStore("serverlist", 1);
      serviceClient.writeState(this.streams.beginWrite());
      this.streams.appendRecord(appendRecord);
    }
    catch (RecordStoreException ex) {}
    catch (IOException ex2) {}
    finally {
      if (appendRecord!=null) {
        try {
          appendRecord.closeRecordStore();
        }
        catch (RecordStoreException ex3) {}
      }
    }
  }
  /**
   * The versions store holds four int records: the expected versions of maps (1), settings (2),
   * userdata (3) and favorites (4). With exactly four present, ensureVersion deletes each listed
   * store whose entry differs; settings is checked by saveSettings instead. Any other count
   * deletes maps and favorites and rewrites the versions store with 8, 10, 2 and 1.
   */
  private void initVersions() {
    try {
      RecordStore openRecordStore = RecordStore.openRecordStore("versions", true);
      if (openRecordStore.getNumRecords()==4) {
        this.ensureVersion("maps", 1, 8);
        this.ensureVersion("userdata", 3, 2);
        this.ensureVersion("favorites", 4, 1);
      }
      else {
        openRecordStore.closeRecordStore();
        final String[] array = {
          "versions",
          "maps",
          "favorites"
        };
        // Each delete is tried on its own, so a missing store does not stop the others.
        for (int i = 0; i<array.length; ++i) {
          try {
            RecordStore.deleteRecordStore(array[i]);
          }
          catch (RecordStoreException ex) {}
        }
        openRecordStore = RecordStore.openRecordStore("versions", true);
        this.streams.beginWrite().writeInt(8);
        this.streams.appendRecord(openRecordStore);
        this.streams.beginWrite().writeInt(10);
        this.streams.appendRecord(openRecordStore);
        this.streams.beginWrite().writeInt(2);
        this.streams.appendRecord(openRecordStore);
        this.streams.beginWrite().writeInt(1);
        this.streams.appendRecord(openRecordStore);
      }
      openRecordStore.closeRecordStore();
    }
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
  }
  /**
   * Record n of the versions store holds the expected version of store s, and any record that is
   * not exactly 4 bytes counts as -1. On a mismatch s is deleted and n2 is written into record n,
   * so the check passes next time. The versions store must already exist, because it is opened
   * without create.
   */
  private void ensureVersion(final String s, final int n, final int n2) throws RecordStoreException, IOException {
    final RecordStore openRecordStore = RecordStore.openRecordStore("versions", false);
    int int1 = -1;
    if (openRecordStore.getRecordSize(n)==4) int1=this.streams.readRecord(openRecordStore, n).readInt();
    if (int1!=n2) {
      deleteStore(s);
      this.streams.beginWrite().writeInt(n2);
      this.streams.updateRecord(openRecordStore, n);
    }
    openRecordStore.closeRecordStore();
  }
  /**
   * Records starting with byte 2 are short entries holding only an id and go to the favorites
   * collector. Any other first byte marks a full entry, which is re-read from the start and added
   * to the returned list, sized by the record count. Returns null if the store cannot be opened; a
   * full store shows the out-of-space dialog. The store stays open in favoritesStore.
   */
  public final synchronized FavoriteList loadFavorites() {
    FavoriteList create = null;
    RecordEnumeration enumerateRecords = null;
    try {
      final RecordStore openRecordStore = RecordStore.openRecordStore("favorites", true);
      RmsStorage.favoritesStore=openRecordStore;
      create=FavoriteList.create(openRecordStore.getNumRecords());
      enumerateRecords=RmsStorage.favoritesStore.enumerateRecords(null, null, false);
      while (enumerateRecords.hasNextElement()) {
        final int nextRecordId = enumerateRecords.nextRecordId();
        final DataInputStream record = this.streams.readRecord(RmsStorage.favoritesStore, nextRecordId);
        if (record.readByte()!=2) {
          // Rewinds past the marker byte so that FavoriteEntry.readFrom sees the whole record.
          record.reset();
          final FavoriteEntry favoriteEntry = new FavoriteEntry(nextRecordId);
          favoriteEntry.readFrom(record);
          create.add(favoriteEntry);
        }
        else {
          final FavoriteEntry favoriteEntry2 = new FavoriteEntry(nextRecordId);
          favoriteEntry2.favoriteId = record.readInt();
          this.favorites.add(favoriteEntry2);
        }
      }
    }
    catch (RecordStoreFullException ex) {showOutOfSpaceError();    }
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
    finally {
      // Only the enumeration is released; the store itself stays open for the other favourite
      // methods.
      if (enumerateRecords!=null) enumerateRecords.destroy();
    }
    return create;
  }
  /**
   * Needs loadFavorites to have opened the store; returns the new record id, or -1 on failure.
   */
  public final synchronized int addFavorite(final FavoriteEntry favoriteEntry) {
    int appendRecord = -1;
    try {
      favoriteEntry.writeTo(this.streams.beginWrite());
      appendRecord=this.streams.appendRecord(RmsStorage.favoritesStore);
    }
    catch (RecordStoreFullException ex) {showOutOfSpaceError();    }
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
    return appendRecord;
  }
  public static void showOutOfSpaceError() {
    final ScreenManager settingsStore = NavigationController.getInstance().getSettingsStore();
    settingsStore.show(DialogFactory.getInstance().createDialog("Error", "No more space in the RMS!!", ViewController.DEFAULT_VIEW, true));
  }
  /**
   * Kind 1 overwrites the record whose id getType() returns with the short form (byte 2 followed
   * by getId()), adds the entry to the collector and returns 2. Kind 0 deletes that record and
   * returns 3. Any other kind or any failure returns -1.
   */
  public final synchronized byte updateFavorite(final FavoriteEntry favoriteEntry) {
    try {
      if (favoriteEntry.getKind()==1) {
        final DataOutputStream beginWrite = this.streams.beginWrite();
        beginWrite.writeByte(2);
        beginWrite.writeInt(favoriteEntry.getId());
        this.streams.updateRecord(RmsStorage.favoritesStore, favoriteEntry.getType());
        this.favorites.add(favoriteEntry);
        return 2;
      }
      if (favoriteEntry.getKind()==0) {
        RmsStorage.favoritesStore.deleteRecord(favoriteEntry.getType());
        return 3;
      } else return -1; }
    catch (RecordStoreFullException ex) {showOutOfSpaceError();    }
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {
    }
    return -1;
  }
  /**
   * Only kind 1 is handled; others return -1. When the last record is deleted, the store is
   * deleted and reopened empty, which restarts record numbering at 1. If deleteRecord throws, the
   * collector is left unchanged and -1 is returned.
   */
  public final synchronized byte removeFavorite(final FavoriteEntry favoriteEntry) {
    try {
      if (favoriteEntry.getKind()==1) {
        RmsStorage.favoritesStore.deleteRecord(favoriteEntry.getType());
        if (RmsStorage.favoritesStore.getNumRecords()==0) {
          try {
            if (RmsStorage.favoritesStore != null) {
              RmsStorage.favoritesStore.closeRecordStore();
              RmsStorage.favoritesStore=null;
              RecordStore.deleteRecordStore("favorites");
            }
            RmsStorage.favoritesStore=RecordStore.openRecordStore("favorites", true);
          }
          catch (RecordStoreException ex) {
            System.out.println(new StringBuffer().append("Unable to restart the favorite rs e= ").append(ex).toString());
          }
        }
        this.favorites.remove(favoriteEntry);
        return 3;
      }
    }
    catch (RecordStoreException ex2) {}
    return -1;
  }
  /**
   * Adds each short entry's id as a decimal string; the result is always true.
   */
  public final synchronized boolean collectFavoriteIds(final Collector collector) {
    for (int i = 0; i<this.favorites.size; ++i) {
      collector.add(String.valueOf(((FavoriteEntry)this.favorites.get(i)).getId()));
    }
    return true;
  }
  /**
   * Walks from the end so that removeAt(i) does not shift entries not yet visited. On failure it
   * returns false, leaving entries 0 to i in both the store and the collector.
   */
  public final synchronized boolean clearFavorites() {
    try {
      for (int i = this.favorites.size-1; i>=0; --i) {
        RmsStorage.favoritesStore.deleteRecord(((FavoriteEntry)this.favorites.get(i)).getType());
        this.favorites.removeAt(i);
      }
      return true;
    }
    catch (RecordStoreException ex) {  return false;    }
  }
  /**
   * Opens an existing store, never creating one, and requires record 1 to hold version n.
   * Otherwise the store is fully closed and deleted and RecordStoreNotFoundException is thrown, so
   * callers treat missing and outdated stores alike.
   */
  private RecordStore openValidated(final String s, final int n) throws RecordStoreException {
    final RecordStore openRecordStore = RecordStore.openRecordStore(s, false);
    boolean b = true;
    try {
      if (this.readVersion(openRecordStore)==n) b=true;
      else b=false;
    }
    catch (IOException ignore) {  b=false;    }
    if (!b) {
      closeStore(openRecordStore, true, s);
      throw new RecordStoreNotFoundException("Found but with different version");
    }
    return openRecordStore;
  }
  /**
   * Falls back to createStore on any RecordStoreException, including the one openValidated throws
   * after deleting an outdated store. Padding example with n2 = 2: a new store has 1 record, gets
   * 2 - 0 = 2 empty records (ids 2 and 3), and a store that already has 3 records gets none.
   */
  private RecordStore openOrCreateStore(final String s, final int n, final int n2) throws RecordStoreException, IOException {
    RecordStore recordStore;
    try {
      recordStore=this.openValidated(s, n);
    }
    catch (RecordStoreException ex) {
      recordStore=this.createStore(s, n);
    }
    if (recordStore!=null) {
      // pad with empty records so that n2 records follow the version record
      for (int numRecords = n2-(recordStore.getNumRecords()-1), i = 0; i<numRecords; ++i) {
        recordStore.addRecord(null, 0, 0);
      }
    }
    return recordStore;
  }
  /**
   * Reads userrights at version 2 from record 2; returns null when the store is missing, outdated
   * or unreadable.
   */
  public final Settings loadUserRights() {
    RecordStore openValidated = null;
    Settings settings = null;
    try {
      openValidated=this.openValidated("userrights", 2);
      final DataInputStream record = this.streams.readRecord(openValidated, 2);
      settings=new Settings();
      settings.readFrom(record);
    }
    catch (RecordStoreNotFoundException ex) {settings = null;}
    catch (RecordStoreException ex2) {settings = null;}
    catch (IOException ex3) {settings = null;}
    finally {
      if (openValidated!=null) {
        try {
          openValidated.closeRecordStore();
        }
        catch (RecordStoreException ex4) {}
      }
    }
    return settings;
  }
  /**
   * Rebuilds the store with the existing messages plus the new one: record 1 holds version 0,
   * record 2 an int 0, and messages follow from id 3. The existing messages are loaded before
   * createStore deletes the store. With two stored messages, they become records 3 and 4 and the
   * new one record 5.
   */
  public final void saveUserMessage(final SavedEntry savedEntry) {
    int n = 0;
    RecordStore appendRecord = null;
    final SavedEntry[] loadUserMessages = this.loadUserMessages();
    try {
      appendRecord=this.createStore("usermessages", 0);
      DataOutputStream dataOutputStream = this.streams.beginWrite();
      if (loadUserMessages!=null) n=loadUserMessages.length;
      else n=0;
      dataOutputStream.writeInt(0);
      this.streams.appendRecord(appendRecord);
      dataOutputStream=this.streams.beginWrite();
      for (int i = 0; i<n; ++i) {
        // count is set to the entry's record id in the rebuilt store, whose ids start again at 1.
        loadUserMessages[i].count=i+3;
        loadUserMessages[i].writeTo(dataOutputStream);
        this.streams.appendRecord(appendRecord);
        dataOutputStream=this.streams.beginWrite();
      }
      savedEntry.count=n+3;
      savedEntry.writeTo(dataOutputStream);
      this.streams.appendRecord(appendRecord);
    }
    catch (RecordStoreFullException ex) {showOutOfSpaceError();    }
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
    finally {
      if (appendRecord!=null) {
        try {
          appendRecord.closeRecordStore();
        }
        catch (RecordStoreException ex4) {}
      }
    }
  }
  /**
   * Returns null when the store is missing, holds only its header, has a non-zero value in record
   * 1 (the store is then deleted) or cannot be read. Otherwise the array holds the records whose
   * id is above 2, in enumeration order.
   */
  public final SavedEntry[] loadUserMessages() {
    RecordStore openRecordStore = null;
    SavedEntry[] array = null;
    try {
      openRecordStore=RecordStore.openRecordStore("usermessages", false);
      final int numRecords = openRecordStore.getNumRecords();
      if (numRecords==1) return array;
      final DataInputStream record = this.streams.readRecord(openRecordStore, 1);
      if (record.readInt()!=0) {
        openRecordStore.closeRecordStore();
        RecordStore.deleteRecordStore("usermessages");
        return array;
      }
      // Records 1 and 2 are not messages; 5 records give 3 slots, for ids 3 to 5.
      array = new SavedEntry[numRecords-2];
      final RecordEnumeration enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
      int n = 0;
      while (enumerateRecords.hasNextElement()) {
        final int nextRecordId = enumerateRecords.nextRecordId();
        if (nextRecordId>2) {
          final DataInputStream record2 = this.streams.readRecord(openRecordStore, nextRecordId);
          final SavedEntry savedEntry = new SavedEntry();
          savedEntry.readFrom(record2);
          array[n]=savedEntry;
          ++n;
        }
      }
    }
    catch (RecordStoreException ex) {array = null;}
    catch (IOException ex2) {array = null;}
    finally {
      if (openRecordStore!=null) {
        try {
          openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex3) {}
      }
    }
    return array;
  }
  /**
   * Replaces any store named s with a new one whose record 1 is the int i and returns it open, so
   * the caller must close it. If the old store is still open, the delete fails and the
   * RecordStoreException propagates.
   */
  public RecordStore createStore(final String s, final int i) throws RecordStoreException, IOException {
    deleteStore(s);
    final RecordStore openRecordStore = RecordStore.openRecordStore(s, true);
    this.streams.beginWrite().writeInt(i);
    this.streams.appendRecord(openRecordStore);
    return openRecordStore;
  }
  /**
   * Returns -1 unless record 1 is exactly 4 bytes; an empty record 1, for example, gives -1.
   */
  private int readVersion(final RecordStore recordStore) throws IOException {
    final DataInputStream record = this.streams.readRecord(recordStore, 1);
    int int1;
    if (record.available()!=4) int1=-1;
    else int1=record.readInt();
    return int1;
  }
  /**
   * With b false it closes once. With b true it keeps closing, since each open of a MIDP store
   * needs its own close and an open store cannot be deleted, and then deletes the store, even when
   * recordStore is null. All errors are swallowed.
   */
  private static void closeStore(final RecordStore recordStore, final boolean b, final String s) {
    if (recordStore!=null) {
      try {
        if (b != false) {
            // close until the store reports that it is no longer open
            while (true) recordStore.closeRecordStore();
        }
        // Reached only when b is false; with b true the loop exits only by an exception.
        recordStore.closeRecordStore();
      }
      catch (RecordStoreNotOpenException ex) {}
      catch (RecordStoreException ex2) {}
    }
    if (b != false) {
      try {
        deleteStore(s);
      }
      catch (RecordStoreException ex3) {}
    }
  }
  /**
   * A missing store is not an error; any other RecordStoreException, such as deleting a store that
   * is still open, propagates.
   */
  public static void deleteStore(final String s) throws RecordStoreException {
    try {
      RecordStore.deleteRecordStore(s);
    }
    catch (RecordStoreNotFoundException ex) {}
  }
  /**
   * Reads searchdescriptor at version 4 from record 2; returns null when the store is missing or
   * has another version.
   */
  public final synchronized SearchDescriptor loadSearchDescriptor() {
    RecordStore openValidated = null;
    SearchDescriptor searchDescriptor = null;
    try {
      openValidated=this.openValidated("searchdescriptor", 4);
      final DataInputStream record = this.streams.readRecord(openValidated, 2);
      searchDescriptor=new SearchDescriptor();
      searchDescriptor.readFrom(record);
    }
    catch (RecordStoreNotFoundException ex) {}
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
    finally {
      if (openValidated!=null) {
        try {
          openValidated.closeRecordStore();
        }
        catch (RecordStoreException ex4) {}
      }
    }
    return searchDescriptor;
  }
  /**
   * Without region info nothing is written, and any stored descriptor stays.
   */
  public final synchronized void saveSearchDescriptor() {
    final SearchDescriptor regionInfo = NavigationController.getInstance().getRegionInfo();
    if (regionInfo==null) return;
    RecordStore appendRecord = null;
    try {
      appendRecord=this.createStore("searchdescriptor", 4);
      regionInfo.writeTo(this.streams.beginWrite());
      this.streams.appendRecord(appendRecord);
    }
    catch (RecordStoreException ex) {}
    catch (IOException ex2) {}
    finally {
      if (appendRecord!=null) {
        try {
          appendRecord.closeRecordStore();
        }
        catch (RecordStoreException ex3) {}
      }
    }
  }
  /**
   * Record 2 holds a UTF name, an int count and that many entries; setRegions runs only after all
   * entries are read, so a missing, outdated or truncated store leaves the controller unchanged.
   */
  public final synchronized void loadSearchCategories() {
    RecordStore openValidated = null;
    try {
      openValidated=this.openValidated("searchcategories", 1);
      final DataInputStream record = this.streams.readRecord(openValidated, 2);
      final String utf = record.readUTF();
      final ImageCache[] searchCategories = new ImageCache[record.readInt()];
      for (int i = 0; i<searchCategories.length; ++i) {
        (searchCategories[i]=new ImageCache()).readFrom(record);
      }
      NavigationController.getInstance().setRegions(searchCategories, utf);
    }
    catch (RecordStoreNotFoundException ex) {}
    catch (RecordStoreException ex2) {}
    catch (IOException ex3) {}
    finally {
      if (openValidated!=null) {
        try {
          openValidated.closeRecordStore();
        }
        catch (RecordStoreException ex4) {}
      }
    }
  }
  /**
   * Writes name, count and entries into the single record 2 of a fresh version-1 store; array must
   * not be null.
   */
  public final synchronized void saveSearchCategories(final ImageCache[] array, final String s) {
    RecordStore appendRecord = null;
    try {
      appendRecord=this.createStore("searchcategories", 1);
      final DataOutputStream beginWrite = this.streams.beginWrite();
      beginWrite.writeUTF(s);
      beginWrite.writeInt(array.length);
      for (int i = 0; i<array.length; ++i) {
        array[i].writeTo(beginWrite);
      }
      this.streams.appendRecord(appendRecord);
    }
    catch (RecordStoreException ex) {}
    catch (IOException ex2) {}
    finally {
      if (appendRecord!=null) {
        try {
          appendRecord.closeRecordStore();
        }
        catch (RecordStoreException ex3) {}
      }
    }
  }
  /*
   * True when the favourites' record store has no room left for one more favourite (the favourite
   * form then asks first, BaseForm); a favourite record, name and description included, is taken
   * to need at most FAVORITE_RECORD_SIZE bytes.
   */
  private static final int FAVORITE_RECORD_SIZE = 512;
  /**
   * Returns false before loadFavorites has opened the store and once the store is closed, so in
   * those states callers are not stopped from saving.
   */
  public final synchronized boolean isFull() {
    try {
      return RmsStorage.favoritesStore!=null && RmsStorage.favoritesStore.getSizeAvailable()<FAVORITE_RECORD_SIZE;
    }
    catch (RecordStoreNotOpenException ex) {
      return false;
    }
  }
}
