/*
 * Keeps the application's settings in static fields and persists them in a named record store
 * reached through the RecordStoreManager given to setRecordStore. Record 1 holds a format version,
 * the last sync time and the sync key. From version 100 on, record 2 is a stream of int keys, each
 * followed by one typed value. loadSettings reads record 1 and either parses the keyed record or
 * hands older positional layouts to the legacy reader, which rebuilds the store and saves in the
 * keyed form. saveIfChanged writes record 2 only when settingsDirty is set, and failures end in
 * rewriteStore, which recreates the store with a fresh header.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

/**
 * Load/Save Application Settings
 */

public final class AppSettings {
/**
 * Initialize default settings
 */

	public static boolean enabled = true;
	/**
	 * Initial values taken from Settings or Limits, like this one, are read once when the class is
	 * initialised; later changes there are not picked up.
	 */
	public static String baseUrl = Settings.baseDir;
	public static String homeAddress = "";
	public static String workAddress = "";
	public static String lastSearch = "";
	public static String lastRoute = "";
	public static int soundSetting = 300;
	public static int ttsSetting = 600;
	public static int speedSetting = 600;
	public static int borderSize = 40;
	public static int selectedIndex = 0;
	public static int zoomLevel = 1;
	public static boolean advancedMode = false;
	public static boolean compactView = false;
	public static boolean tollsAvoided = false;
	public static boolean firstRun = false;
	public static boolean debugEnabled = false;
	public static boolean proxyEnabled = false;
	/**
	 * Starts true only when both Flags.profiling and Settings.highContrast are set at class
	 * initialisation.
	 */
	public static boolean hasCompass = (Flags.profiling && Settings.highContrast);
	public static String[] routeTypes = { "Fastest", "Shortest", "Pedestrian" };
	private static String[] distanceUnits = { "Km, Meters", "Miles, Yards" };
	public static long lastSyncTime = -1;
	public static long lastUpdateTime = -1;
	public static String userId = "";
	public static String sessionToken = "";
	public static String deviceId = "";
	private static String syncKey = "";
	public static String language = "";
	public static String mapStyle = "";
	public static String mapTheme = "";
	public static byte mapMode = 0;
	public static boolean useSatellite = false;
	public static boolean showLabels = true;
	public static int distanceUnit = Settings.mapZoom;
	public static int searchRadius = 7;
	public static byte previousMode = 0;
	public static byte routeMode = Settings.speedUnit;
	public static int maxRetries = 0;
	public static boolean autoRoute = false;
	public static int zoomSteps = 4;
	/**
	 * Shared instance filled in place by readFrom while loading, and written field by field under
	 * key 26 when saving.
	 */
	public static RecordState routeStore = new RecordState();
	public static byte detailLevel = 4;
	public static boolean soundOn = true;
	public static byte screenOrientation = 0;
	/**
	 * preferredMode holds either modeDefault (1) or modeAlternate (2); getPreferredMode and
	 * setPreferredMode translate these to and from 400 and 401.
	 */
	private static int modeDefault = 1;
	private static int modeAlternate = 2;
	private static int preferredMode = modeDefault;
	public static int gridSize = Limits.maxFirst;
	// Speed factor of the demo drive, set on the developer settings pane.
	public static int speedFactor = 1;
	public static boolean nightMode = false;
	public static String lastMessage = "";
	public static boolean vibrate = false;
	public static byte fontSize = 2;
	public static byte brightness = 100;
	private static boolean keepScreenOn = true;
	/**
	 * Set by setPreferredMode and by the legacy reader; saveIfChanged writes record 2 only while
	 * this is true, and clears it before writing.
	 */
	public static boolean settingsDirty = false;
	/**
	 * Must be supplied through setRecordStore before any load or save, because every store
	 * operation goes through it.
	 */
	private static RecordStoreManager recordStore;
	public static boolean avoidHighways = Settings.showScale;
	public static String lastAddress = "";
	public static boolean showCompass = true;
	public static boolean showScale = true;
	public static boolean showZoomBar = true;
	public static boolean demoMode = false;
	public static boolean offlineMode = false;
	public static boolean showSpeed = true;
	public static boolean backgroundSync = true;
	public static boolean experimentalUi= false;
	// Session values of the application controller, not stored: the client id (taken from the
	// host when empty), the session counter, the clock offset switch, whether a GPS connection
	// was tested, and the intro/licence step state set by the intro handler. The voice mute switch
	// of the controller is proxyEnabled above.
	public static String clientId = "";
	public static int sessionCount = 0;
	public static boolean daylightSaving = false;
	public static boolean connectionTested = false;
	public static boolean introPending = false;
	public static boolean introRequired = false;
	  
/** Load Application settings */
	
	public static final void loadSettings() {
		// Cleared first, so only changes made during this load, such as a legacy conversion, lead
		// to a save.
		settingsDirty = false;
		
		// Feature-flag defaults are applied before reading, so values stored under keys 6, 31 or
		// 32 override them.
		if(Settings.avoidMotorways) {
			useSatellite = true;
			compactView = true;
		}
		
		if(Settings.avoidTolls)
			advancedMode = true;
		
		// Assumed true until key 44 in the keyed record says otherwise.
		firstRun = true;
		
		RecordHandle handle = null;
		// Cleared when the store cannot be opened, record 1 is missing, or any read throws;
		// rewriteStore then replaces the store.
		boolean ok = true;
		try {
			byte[] data = null;
			handle = recordStore.openStore("Inca_settings",false);
			if (handle != null)
				data = handle.getRecord(1);
			if (data == null)
				ok = false;
			else {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(bais);
				
				// settings format version
				int version = in.readInt();
				// Record 1 starts with its format version. For example, 12 goes to
				// loadLegacySettings, while 100, the value every save writes, means the sync
				// fields follow here and the rest is keyed in record 2.
				if (version < 100)
					loadLegacySettings(handle,in, version);
				else {
					lastSyncTime=in.readLong();
					syncKey=in.readUTF();
				
					loadFromRecord(handle);
				}
				// Close the data store
				handle.closeStore();
			}
		} catch (Exception e) {
			ok = false;
		}

		if (!ok) {
			rewriteStore(handle);
		}
	}
	
	/**
	 * Reads record 2 as repeated pairs of an int key and a value whose type depends on the key.
	 * Keys may come in any order, and a later duplicate overwrites an earlier one. An unknown key
	 * throws, which abandons the rest and rebuilds the store; values assigned before that are
	 * kept.
	 */
	private static final void loadFromRecord(RecordHandle handle) {
		byte[] data = handle.getRecord(2);
		
		if (data != null) {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
			boolean readNext = true;
			try {
				while (readNext) {
					try {
						// End of stream here is the normal finish; an end of stream in the middle
						// of a value is caught the same way and also stops reading without a
						// rebuild.
						int key = input.readInt();
						DataInputStream in = input;
						
						switch (key) {
						case 0: {
							language = in.readUTF();
							break;
						}
						case 1: {
							mapStyle = in.readUTF();
							break;
						}
						case 2: {
							mapTheme = in.readUTF();
							break;
						}
						case 4: mapMode = in.readByte();
							break;
						case 5: {
                            // Keys 5 and 34 are still read so the stream stays aligned, but their
                            // values are dropped.
                            in.readBoolean();
                            break;
                        }
						case 6: useSatellite = in.readBoolean();
							break;
						case 7: distanceUnit = in.readInt();
                            break;
						case 9: routeMode = in.readByte();
							break;
						case 10: autoRoute = in.readBoolean();
							break;
						case 11: zoomSteps = in.readInt();
							break;
						case 13: nightMode = in.readBoolean();
						break;
						case 14: fontSize = in.readByte();
					
						break;
						case 15: maxRetries = in.readInt();
						 break;
						case 19: brightness = in.readByte();
						break;
						case 20: keepScreenOn = in.readBoolean();
						break;
						case 21:
							speedFactor = in.readInt(); break;
						case 22: gridSize = in.readInt(); break;
						case 23: {
						      avoidHighways = in.readBoolean();
						      // When Settings.showScale is off, the stored value is ignored and
						      // the field is forced false.
						      if ( !Settings.showScale ) avoidHighways = false;
						      break;
						}
						case 24: preferredMode = in.readByte();
							    break;
						case 25: detailLevel = in.readByte();
							   break;
						case 26: routeStore.readFrom(in); break;
						case 29: soundOn=in.readBoolean();break;
						case 30: lastAddress=in.readUTF(); break;
						case 31: advancedMode=in.readBoolean(); break;
						case 32: compactView=in.readBoolean(); break;
						case 33: showCompass=in.readBoolean(); break;
						case 34: in.readInt();
						break;
						case 35: showLabels=in.readBoolean(); break;
						case 36: searchRadius=in.readInt(); break;
						case 37: vibrate=in.readBoolean(); break;
						case 38: lastMessage=in.readUTF(); break;
						// Keys 36 and 39 both set searchRadius, so whichever appears later in the
						// record wins.
						case 39: searchRadius=in.readInt(); break;
						case 40: showScale=in.readBoolean(); break;
						case 41: showZoomBar=in.readBoolean(); break;
						case 42: demoMode=in.readBoolean(); break;
						case 43: offlineMode=in.readBoolean(); break;
						case 44: firstRun=in.readBoolean(); break;
						// The boolean is always consumed; it is applied only when trafficAlerts
						// is on.
						case 45: { boolean sync = in.readBoolean();
								if (Settings.trafficAlerts)
									backgroundSync=sync;
							break; }
						case 46: experimentalUi=in.readBoolean(); break;
						default: throw new Exception("not a valid key");
						}
					} catch (EOFException e) {
						// we've finished reading the data. return cleanly			
						readNext=false;
					}
				}
			} catch (Exception e) {
				rewriteStore(handle);
			}
		}
	}
	
	/**
	 * Reads the positional layouts of versions below 100, choosing fields by version thresholds.
	 * It then always rebuilds the store and saves everything in the keyed format with
	 * settingsDirty forced on. Many positions are read and discarded only to keep the stream
	 * aligned.
	 */
	private static final void loadLegacySettings(RecordHandle handle, DataInputStream in,int version) {
		// Below version 11, fields follow the version in record 1. From version 4 on, the route
		// state is read from record 2 and the remaining fields from record 3.
		if (version < 11) {
			try {
				if (version >= 4) {
					byte[] data;

					// history handled separately since version 4
					data = handle.getRecord(2);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream in2 = new DataInputStream(bais);
					routeStore.readFrom(in2);

					data = handle.getRecord(3);
					bais = new ByteArrayInputStream(data);
					in = new DataInputStream(bais);
				}
				mapMode = in.readByte();
				distanceUnit = in.readInt();
				previousMode = in.readByte();
				mapStyle = in.readUTF();
				routeMode = in.readByte();
				in.readInt();
				// A type byte of 13 selects an AccountRecord, and any other value a MapPlace;
				// either one is read only to step over its bytes and is not kept.
				byte type = in.readByte();
				if (type == 13) {
					AccountRecord account = new AccountRecord();
					account.readFields(in, true, 1);
				} else {
					MapPlace ci = new MapPlace(type);
					ci.readFields(in, true, 1);
				}
				AppSettings.language = in.readUTF();
				in.readBoolean();
				mapTheme = in.readUTF();
				autoRoute = in.readBoolean();
				zoomSteps = in.readInt();
				in.readBoolean();
				in.readBoolean();

				// history handled separately for this version
				if (version < 4)
					routeStore.readFrom(in);

				in.readBoolean();

				// Each later version appends fields. For example, version 5 reads the sync fields
				// (above 2) and nightMode (above 4), but not the string and fontSize that need
				// above 5 and above 6.
				if (version > 1) {
					in.readBoolean();
				}
				if (version > 2) {
					lastSyncTime = in.readLong();
					syncKey = in.readUTF();
				}
				if (version > 4)
					nightMode = in.readBoolean();
				if (version > 5) {
					in.readUTF();
				}
				if (version > 6)
					fontSize = in.readByte();
				if (version > 7)
					maxRetries = in.readInt();
				if (version > 8) {
					int count = in.readInt();
					for (int i = 0; i < count; i++) {
						in.readUTF();
						in.readUTF();
					}
				}
				if (version > 9)
					in.readUTF();
				
				in.close();
			} catch (Exception e) {
				// couldn't read
			}
			// In this branch, history and location stores are loaded whether or not the read above
			// succeeded.
			HistoryStore.load();
			LocationStore.load();

		} else {
			// version >= 11
			try {
				// From version 11, record 1 carries the sync time and key after the version, and
				// record 2 holds the positional settings.
				lastSyncTime = in.readLong();
				syncKey = in.readUTF();
				byte[] data;
				try {
					data = handle.getRecord(2);
					if (data != null) {
						in = new DataInputStream(new ByteArrayInputStream(data));
						language = in.readUTF();
						mapStyle = in.readUTF();
						mapTheme = in.readUTF();
						in.readUTF();
						mapMode = in.readByte();
						// Before version 14 there is no satellite flag, and a mapMode outside 0 to
						// 2 is reset to 0 and marked dirty.
						if(version >= 14){
						  in.readBoolean();
						  useSatellite=in.readBoolean();
						}else{
						  if(mapMode>2 || mapMode <0){
				        // out of range, fall back to the default
				        mapMode=0;
				        settingsDirty=true;
				      }
						}
						distanceUnit = in.readInt();
						in.readByte();
						routeMode = in.readByte();
						in.readBoolean();
						autoRoute = in.readBoolean();
						zoomSteps = in.readInt();
						in.readBoolean();
						screenOrientation = 0;
						// This slot is an int from version 15 and a boolean before; either is
						// skipped, and screenOrientation stays 0.
						if(version>14)
						  in.readInt();
						else
						  in.readBoolean();
						nightMode = in.readBoolean();
						fontSize = in.readByte();
						maxRetries = in.readInt();
						in.readBoolean();
						routeStore.readFrom(in);
						
						int count = in.readInt();
						for (int i = 0; i < count; i++) {
							in.readUTF();
							in.readUTF();
						}
						in.readUTF();
						in.readByte();
						
						// Optional tails by version: 12 adds brightness and keepScreenOn, 13
						// speedFactor, 14 gridSize, 16 the block up to lastAddress, and 17
						// compactView.
						if (version > 11) {
							
							brightness = in.readByte();
							keepScreenOn = in.readBoolean();
						}
							
						if (version > 12)
							speedFactor = in.readInt();
						if (version > 13)
							gridSize = in.readInt();
						if (version > 15) {
							avoidHighways = in.readBoolean();
							if ( !Settings.showScale ) avoidHighways = false;
							preferredMode = in.readByte();
							detailLevel = in.readByte();
							soundOn = in.readBoolean();
							lastAddress = in.readUTF();
						}
						if (version > 16) {
							in.readBoolean();
							compactView = in.readBoolean();
						}
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
				rewriteStore(handle);
			}
		}
		// Runs on every legacy path and replaces the old layout with a fresh header; the
		// saveIfChanged call below then writes the loaded values as the keyed record.
		rewriteStore(handle);
		
		settingsDirty = true;
		saveIfChanged();
	}
	
  
	/**
	 * Rewrites only record 1 with format 100, lastSyncTime and syncKey, leaving the keyed settings
	 * in record 2 as they are. Returns false if opening or writing throws, and closes the store
	 * whenever a handle was obtained.
	 */
	public static final boolean saveSettings() {
		boolean ok = true;
		RecordHandle handle = null;
		try {
			handle = recordStore.openStore("Inca_settings",false);
			
			ByteArrayOutputStream model = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(model);
			
			out.writeInt(100);
			out.writeLong(lastSyncTime);
			out.writeUTF(syncKey);
			
			handle.setRecord(1, model.toByteArray(), 0, model.size());	
		} catch (Exception e) {
			ok = false;
		}
		
		if(handle!=null){
      try {
        handle.closeStore();
      } catch (Exception e) {}
		}

		return ok;
	}
	
	/**
	 * Writes all settings as key/value pairs into record 2 when settingsDirty is set, and returns
	 * false only when nothing was pending. The order of pairs is free because the loader
	 * dispatches on each key.
	 */
	public static final boolean saveIfChanged() {
		if (!settingsDirty)
			return false;
		
		// Cleared before writing, so a failed save is not retried later; the failure path rebuilds
		// the store instead.
		settingsDirty = false;
		// errorCode is 0 on success, -1 if no handle was returned, -2 on an exception, and
		// otherwise whatever setRecord or closeStore returned.
		int errorCode;
		RecordHandle handle = null;
		try {
			handle = recordStore.openStore("Inca_settings",false);
			if (handle != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bos);
						
				out.writeInt(0);
				out.writeUTF(language);
				out.writeInt(1);
				out.writeUTF(mapStyle);
				out.writeInt(2);
				out.writeUTF(mapTheme);
				out.writeInt(4);
				out.writeByte(mapMode);

				// Keys 40 to 42 are written only when Settings.avoidTolls is on, and key 45 only
				// when Settings.trafficAlerts is on; absent keys leave the current values in place
				// on load.
				if(Settings.avoidTolls){
          out.writeInt(40);
          out.writeBoolean(showScale); 
          out.writeInt(41);
          out.writeBoolean(showZoomBar); 
          out.writeInt(42);
          out.writeBoolean(demoMode);
				}
				out.writeInt(43);
				out.writeBoolean(offlineMode);
        out.writeInt(6);
        out.writeBoolean(useSatellite);
        out.writeInt(35);
        out.writeBoolean(showLabels);
        out.writeInt(7);
        out.writeInt(distanceUnit);
        out.writeInt(39);
        out.writeInt(searchRadius);
        out.writeInt(9);
        out.writeByte(routeMode);
        out.writeInt(10);
        out.writeBoolean(autoRoute);
        out.writeInt(11);
        out.writeInt(zoomSteps);
        out.writeInt(36);
        out.writeInt(searchRadius);
        out.writeInt(13);
        out.writeBoolean(nightMode);
        out.writeInt(14);
        out.writeByte(fontSize);
        out.writeInt(15);
        out.writeInt(maxRetries);
        // Key 26 is followed by the route state's fields in this fixed order: six ints, a long,
        // then an int.
        out.writeInt(26);
        
        // write out the routeStore
        RecordState rs = routeStore;
        out.writeInt(rs.startTime);
        out.writeInt(rs.endTime);
        out.writeInt(rs.speedTenths);
        out.writeInt(rs.heading);
        out.writeInt(rs.satellites);
        out.writeInt(rs.count);
        out.writeLong(rs.stamp);
        out.writeInt(rs.flags);
      
        out.writeInt(19);
        out.writeByte(brightness);
        out.writeInt(20);
        out.writeBoolean(keepScreenOn);
        out.writeInt(21);
        out.writeInt(speedFactor);
        out.writeInt(22);
        out.writeInt(gridSize);
        out.writeInt(23);
        // With Settings.showScale off, true is stored, but the loader forces the field false in
        // that case anyway.
        if ( Settings.showScale ) out.writeBoolean(avoidHighways);
        else out.writeBoolean(true);
        out.writeInt(24);
        out.writeByte(preferredMode);
        out.writeInt(25);
        out.writeByte(detailLevel);
        out.writeInt(29);			
        out.writeBoolean(soundOn);
        out.writeInt(30);
        out.writeUTF(lastAddress);
        out.writeInt(32);
        out.writeBoolean(compactView);
        out.writeInt(31);
        out.writeBoolean(advancedMode);
        out.writeInt(44);
        out.writeBoolean(firstRun);
        out.writeInt(33);
        out.writeBoolean(showCompass);
        out.writeInt(37);
        out.writeBoolean(vibrate);
        out.writeInt(38);
        out.writeUTF(lastMessage);
         if (Settings.trafficAlerts) {
			    out.writeInt(45);
			    out.writeBoolean(backgroundSync);
		 }
         out.writeInt(46);
         out.writeBoolean(experimentalUi);
  
				errorCode = handle.setRecord(2, bos.toByteArray(), 0, bos.size());
			} else
				errorCode = -1;
		} catch (Exception e) {
      errorCode = -2;
		}

		// The store is closed only after a successful write, and a nonzero close result also
		// counts as a failure.
		if (errorCode == 0)
			errorCode = handle.closeStore();
		
		// if unsuccessful, then start over.
		if (errorCode != 0) {
			rewriteStore(handle);
		}
		// Returns true whenever a save was attempted, even when it failed and the store was
		// rebuilt.
		return true;
	}

	/**
	 * Closes the given handle if there is one, deletes the store, then recreates it with a header
	 * record (format 100 plus the current sync fields) followed by a second record holding one
	 * empty UTF string. Failures in either phase are swallowed, so callers cannot tell whether the
	 * rebuild worked.
	 */
	private static final void rewriteStore(RecordHandle handle) {		
		// close up any current record store
		// and reinitialize the thing
		// make sure the handle is closed before we delete this
		try {
			if ( handle != null )
				handle.closeStore();
			recordStore.deleteStore("Inca_settings");
		} catch (Exception e2) {}

		try {
			handle = recordStore.openStore("Inca_settings",true);
			if (handle != null) {
				ByteArrayOutputStream model = new ByteArrayOutputStream();

				DataOutputStream out = new DataOutputStream(model);
				out.writeInt(100);
				out.writeLong(lastSyncTime);
				out.writeUTF(syncKey);
				
				byte[] data = model.toByteArray();
				handle.addRecord(data, 0, data.length);
				// we'd better clear this
				model.reset();

				// The buffer was reset above, so this second record does not repeat the header
				// bytes.
				out.writeUTF("");
				out.close();
				data = model.toByteArray();
				handle.addRecord(data, 0, data.length);

				// and save them
				handle.closeStore();
			}
		} catch (Exception e3) {
		}
	}
	
	/**
	 * Replaces the built-in route type and distance unit names with entries looked up by id in
	 * StringTable.
	 */
	public static void loadStrings() {
		routeTypes = new String[3];
		routeTypes[0] = StringTable.getString(258);
		routeTypes[1] = StringTable.getString(259);
		routeTypes[2] = StringTable.getString(260);
		
		distanceUnits = new String[2];
		distanceUnits[0] = StringTable.getString(561);
		distanceUnits[1] = StringTable.getString(562);
	}
	
	/**
	 * True only for routeMode 0.
	 */
	public static boolean isFastestMode() {
		if ( routeMode == 0 )				
			return true;
		return false;
	}

	public static void setRecordStore(RecordStoreManager m) {
		recordStore = m;
	}

	/**
	 * Returns 400 when preferredMode equals modeDefault (1), and 401 for any other value.
	 */
	public static int getPreferredMode() {
		if ( preferredMode == modeDefault )
			return 400;
		return 401;
	}
	
	/**
	 * An argument of 400 stores modeDefault and any other value modeAlternate; either way the
	 * settings are marked dirty.
	 */
	public static void setPreferredMode(int s) {
		if ( s == 400 )
			preferredMode = modeDefault;
		else preferredMode = modeAlternate;
		settingsDirty = true;
	}

	/**
	 * With the default searchRadius of 7 this returns 447, while a zero or negative radius gives
	 * 430.
	 */
	public static short getDisplayCode() {
		if ( searchRadius > 0 ) return 447;
		return 430;		
	}
}
