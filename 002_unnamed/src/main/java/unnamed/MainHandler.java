/*
 * Holds the data for one guidance display item and supplies static helpers that turn navigation
 * codes into images and text. setNames, setSign and setLane each switch the instance into a mode
 * by setting state to 2, 3 or 4. updateText only changes the text when the caller names the
 * current mode. The static methods map maneuver numbers to image paths, pick a status string and
 * GPS icon from the controller's record checks and driver position, and format a place's
 * instruction in a shared buffer. The other methods write global settings, clear stores and pass
 * phone and search input to the owner.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MainHandler extends BaseItem {
   private StateListener signpost;
   private Refreshable laneInfo;
   public String text;
   private int signType;
   public boolean reversed;
   public short angle;
   public short exitNumber;
   public String roadName;
   /**
    * Names handed out by nextName. nameIndex stays -1 until setNames sets it to 0, and from then
    * on it points at the next name to return.
    */
   private String[] names;
   private int nameIndex = -1;
   public int count;
   public int maneuverType;
   public boolean active = false;
   public String phone;
   public int originX;
   public int originY;
   /**
    * The current mode: 0 until a setter runs, then 2 after setNames, 3 after setSign and 4 after
    * setLane. updateText compares its argument against it.
    */
   private int state = 0;
   /**
    * Shared by every call to formatInstruction, which clears it first and returns a String built
    * from it, so the buffer itself never leaves this class.
    */
   private static StringBuffer textBuffer = new StringBuffer();

   public MainHandler(int id, AppController controller) {
      super(-1, controller);
   }

   /**
    * Enters sign mode (state 3). Fields set by earlier modes, such as laneInfo or names, are left
    * as they were.
    */
   public final void setSign(StateListener signpost, String text, int signType, boolean active) {
      this.signpost = signpost;
      this.text = text;
      this.signType = signType;
      this.state = 3;
      this.active = active;
   }

   /**
    * Enters lane mode (state 4) and stores the direction data that callers read back through the
    * public fields.
    */
   public final void setLane(Refreshable laneInfo, String text, boolean reversed, short angle, short exitNumber, boolean flag, TextFont font) {
      this.laneInfo = laneInfo;
      this.text = text;
      this.reversed = reversed;
      this.angle = angle;
      this.exitNumber = exitNumber;
      this.state = 4;
   }

   /**
    * Enters names mode (state 2) and rewinds nameIndex to 0, so nextName starts again from the
    * first entry of the new array.
    */
   public final void setNames(String roadName, String[] names, int count, int maneuverType) {
      this.roadName = roadName;
      this.nameIndex = 0;
      this.names = names;
      this.count = count;
      this.maneuverType = maneuverType;
      this.state = 2;
   }

   public final void setOrigin(int x, int y) {
      this.originX = x;
      this.originY = y;
   }

   /**
    * If expectedState is not the current mode, returns false and changes nothing. On a match,
    * states 3 and 4 store newText and fall through into the return; any other matching state
    * returns true and leaves text alone. For example, state 2 with expectedState 2 gives true and
    * keeps the old text.
    */
   public final boolean updateText(int expectedState, String newText) {
      if(expectedState != this.state) {
         return false;
      } else {
         switch(expectedState) {
         case 3:
         case 4:
            this.text = newText;
         default:
            return true;
         }
      }
   }

   public final String getText() {
      return this.text;
   }

   public final int getSignType() {
      return this.signType;
   }

   public final StateListener getSign() {
      return this.signpost;
   }

   public final Refreshable getLaneInfo() {
      return this.laneInfo;
   }

   /**
    * A null number sets phone to the empty string; otherwise the loop below filters it, so "+1
    * (23) 4-5" becomes "+12345". In both cases the owner then replaces screen 112 with this item.
    */
   public final void setPhone(String number) {
      if(number != null) {
         char[] chars;
         int length = (chars = number.toCharArray()).length;
         StringBuffer digits = new StringBuffer();

         // keep only '+' and digits
         for(int i = 0; i < length; ++i) {
            char ch;
            if((ch = chars[i]) == 43 || Character.isDigit(ch)) {
               digits.append(ch);
            }
         }

         this.phone = digits.toString();
      } else {
         this.phone = "";
      }

      super.owner.replaceScreen(112, this);
   }

   /**
    * Trims the input and picks one of three outcomes. Null or empty input adds message 74. A
    * single character adds message 97 with <app_name> replaced by ServerConfig.appName. Two or
    * more characters call audit.record(103) when audit is set, then send the text with string 39
    * through midletHost.request. For example, "  a " trims to "a" and gets the single-character
    * message.
    */
   public final void submitInput(String input) {
      boolean longEnough = false;
      if(input != null) {
         input = input.trim();
         longEnough = input.length() > 1;
      }

      // input is only read here after the null test, so null and empty input both reach the final
      // else.
      if(input != null && input.length() > 0) {
         if(longEnough) {
            GameController controller;
            if((controller = (GameController)super.owner).audit != null) {
               controller.audit.record(103);
            }

            ((GameController)super.owner).midletHost.request(input, StringTable.getString(39));
         } else {
            super.owner.addEntryAt((String)null, StringTable.getStringReplacedWith(97, "<app_name>", ServerConfig.appName), 4, -1);
         }
      } else {
         super.owner.addEntryAt((String)null, StringTable.getString(74), 4, -1);
      }

   }

   /**
    * Resolves a maneuver code to an image path, with the D prefix when day is true and N
    * otherwise. Codes 0 to 23 use file number code + 1. Codes 24 to 29 use files 28, 27, 30, 29,
    * 26 and 25 in that order, 30 and 31 use 31 and 32, and 41 to 43 keep their own number. Any
    * other code leaves path null and returns null. The optional cache is keyed by path.
    */
   public static Image getManeuverIcon(int maneuver, Hashtable cache, boolean day) {
      String path = null;
      switch(maneuver) {
      case 0:
         path = day?"/i/maneuver/D1.png":"/i/maneuver/N1.png";
         break;
      case 1:
         path = day?"/i/maneuver/D2.png":"/i/maneuver/N2.png";
         break;
      case 2:
         path = day?"/i/maneuver/D3.png":"/i/maneuver/N3.png";
         break;
      case 3:
         path = day?"/i/maneuver/D4.png":"/i/maneuver/N4.png";
         break;
      case 4:
         path = day?"/i/maneuver/D5.png":"/i/maneuver/N5.png";
         break;
      case 5:
         path = day?"/i/maneuver/D6.png":"/i/maneuver/N6.png";
         break;
      case 6:
         path = day?"/i/maneuver/D7.png":"/i/maneuver/N7.png";
         break;
      case 7:
         path = day?"/i/maneuver/D8.png":"/i/maneuver/N8.png";
         break;
      case 8:
         path = day?"/i/maneuver/D9.png":"/i/maneuver/N9.png";
         break;
      case 9:
         path = day?"/i/maneuver/D10.png":"/i/maneuver/N10.png";
         break;
      case 10:
         path = day?"/i/maneuver/D11.png":"/i/maneuver/N11.png";
         break;
      case 11:
         path = day?"/i/maneuver/D12.png":"/i/maneuver/N12.png";
         break;
      case 12:
         path = day?"/i/maneuver/D13.png":"/i/maneuver/N13.png";
         break;
      case 13:
         path = day?"/i/maneuver/D14.png":"/i/maneuver/N14.png";
         break;
      case 14:
         path = day?"/i/maneuver/D15.png":"/i/maneuver/N15.png";
         break;
      case 15:
         path = day?"/i/maneuver/D16.png":"/i/maneuver/N16.png";
         break;
      case 16:
         path = day?"/i/maneuver/D17.png":"/i/maneuver/N17.png";
         break;
      case 17:
         path = day?"/i/maneuver/D18.png":"/i/maneuver/N18.png";
         break;
      case 18:
         path = day?"/i/maneuver/D19.png":"/i/maneuver/N19.png";
         break;
      case 19:
         path = day?"/i/maneuver/D20.png":"/i/maneuver/N20.png";
         break;
      case 20:
         path = day?"/i/maneuver/D21.png":"/i/maneuver/N21.png";
         break;
      case 21:
         path = day?"/i/maneuver/D22.png":"/i/maneuver/N22.png";
         break;
      case 22:
         path = day?"/i/maneuver/D23.png":"/i/maneuver/N23.png";
         break;
      case 23:
         path = day?"/i/maneuver/D24.png":"/i/maneuver/N24.png";
         break;
      case 24:
         path = day?"/i/maneuver/D28.png":"/i/maneuver/N28.png";
         break;
      case 25:
         path = day?"/i/maneuver/D27.png":"/i/maneuver/N27.png";
         break;
      case 26:
         path = day?"/i/maneuver/D30.png":"/i/maneuver/N30.png";
         break;
      case 27:
         path = day?"/i/maneuver/D29.png":"/i/maneuver/N29.png";
         break;
      case 28:
         path = day?"/i/maneuver/D26.png":"/i/maneuver/N26.png";
         break;
      case 29:
         path = day?"/i/maneuver/D25.png":"/i/maneuver/N25.png";
         break;
      case 30:
         path = day?"/i/maneuver/D31.png":"/i/maneuver/N31.png";
         break;
      case 31:
         path = day?"/i/maneuver/D32.png":"/i/maneuver/N32.png";
         break;
      case 41:
         path = day?"/i/maneuver/D41.png":"/i/maneuver/N41.png";
         break;
      case 42:
         path = day?"/i/maneuver/D42.png":"/i/maneuver/N42.png";
         break;
      case 43:
         path = day?"/i/maneuver/D43.png":"/i/maneuver/N43.png";
      }

      Image image = null;
      if(path != null) {
         if(cache != null) {
            image = (Image)cache.get(path);
         }

         // A missing cache and a cache miss both load through ImageCache.loadImageCached. A null
         // image is never put, since Hashtable rejects null values, so a failed load is tried
         // again on the next call.
         if(image == null) {
            image = ImageCache.loadImageCached(path, false);
            if(cache != null && image != null) {
               cache.put(path, image);
            }
         }
      }

      return image;
   }

   /**
    * Handles a fixed set of ids. 80 and 81 load images by path. 102, 103 and 141 ask the
    * controller's current screen for the POI icon with the same id. Any other id returns null.
    */
   public final Image getExtraIcon(int iconId) {
      Object icon = null;
      GameController controller;
      switch(iconId) {
      case 80:
         icon = ImageCache.loadImageCached("/i/general/nav_walk.png", false);
         break;
      case 81:
         icon = ImageCache.loadImageCached("/i/general/nav_walk_n_ride.png", false);
         break;
      case 102:
         icon = (controller = (GameController)super.owner).currentScreen.getPoiIcon(102, true);
         break;
      case 103:
         icon = (controller = (GameController)super.owner).currentScreen.getPoiIcon(103, true);
         break;
      case 141:
         icon = (controller = (GameController)super.owner).currentScreen.getPoiIcon(141, true);
      }

      return (Image)icon;
   }

   /**
    * Maps codes 0 to 31 to an image under /i/simple_nav, with the same numbering as
    * getNextSimpleNavIcon. Unlike getManeuverIcon there is no day or night choice and no Hashtable
    * cache; loading goes through ImageCache.loadImage.
    */
   public static Image getSimpleNavIcon(int maneuver) {
      String path = null;
      switch(maneuver) {
      case 0:
         path = "/i/simple_nav/straight.png";
         break;
      case 1:
         path = "/i/simple_nav/turn_l.png";
         break;
      case 2:
         path = "/i/simple_nav/turn_r.png";
         break;
      case 3:
         path = "/i/simple_nav/bear_l.png";
         break;
      case 4:
         path = "/i/simple_nav/bear_r.png";
         break;
      case 5:
         path = "/i/simple_nav/rndbt315_l.png";
         break;
      case 6:
         path = "/i/simple_nav/rndbt270_l.png";
         break;
      case 7:
         path = "/i/simple_nav/rndbt225_l.png";
         break;
      case 8:
         path = "/i/simple_nav/rndbt180_l.png";
         break;
      case 9:
         path = "/i/simple_nav/rndbt135_l.png";
         break;
      case 10:
         path = "/i/simple_nav/rndbt90_l.png";
         break;
      case 11:
         path = "/i/simple_nav/rndbt45_l.png";
         break;
      case 12:
         path = "/i/simple_nav/rndbt360_l.png";
         break;
      case 13:
         path = "/i/simple_nav/rndbt45_r.png";
         break;
      case 14:
         path = "/i/simple_nav/rndbt90_r.png";
         break;
      case 15:
         path = "/i/simple_nav/rndbt135_r.png";
         break;
      case 16:
         path = "/i/simple_nav/rndbt180_r.png";
         break;
      case 17:
         path = "/i/simple_nav/rndbt225_r.png";
         break;
      case 18:
         path = "/i/simple_nav/rndbt270_r.png";
         break;
      case 19:
         path = "/i/simple_nav/rndbt315_r.png";
         break;
      case 20:
         path = "/i/simple_nav/rndbt360_r.png";
         break;
      case 21:
         path = "/i/simple_nav/u_turn_r.png";
         break;
      case 22:
         path = "/i/simple_nav/u_turn_l.png";
         break;
      case 23:
         path = "/i/simple_nav/destination.png";
         break;
      case 24:
         path = "/i/simple_nav/exit_hwy_l.png";
         break;
      case 25:
         path = "/i/simple_nav/exit_hwy_r.png";
         break;
      case 26:
         path = "/i/simple_nav/fork_l.png";
         break;
      case 27:
         path = "/i/simple_nav/fork_r.png";
         break;
      case 28:
         path = "/i/simple_nav/t_turn_l.png";
         break;
      case 29:
         path = "/i/simple_nav/t_turn_r.png";
         break;
      case 30:
         path = "/i/simple_nav/keep_l.png";
         break;
      case 31:
         path = "/i/simple_nav/keep_r.png";
      }

      return ImageCache.loadImage(path);
   }

   /**
    * Uses the same code table as getSimpleNavIcon, but each file name carries the next_ prefix.
    * When adding a code, keep both switches in step.
    */
   public static Image getNextSimpleNavIcon(int maneuver) {
      String path = null;
      switch(maneuver) {
      case 0:
         path = "/i/simple_nav/next_straight.png";
         break;
      case 1:
         path = "/i/simple_nav/next_turn_l.png";
         break;
      case 2:
         path = "/i/simple_nav/next_turn_r.png";
         break;
      case 3:
         path = "/i/simple_nav/next_bear_l.png";
         break;
      case 4:
         path = "/i/simple_nav/next_bear_r.png";
         break;
      case 5:
         path = "/i/simple_nav/next_rndbt315_l.png";
         break;
      case 6:
         path = "/i/simple_nav/next_rndbt270_l.png";
         break;
      case 7:
         path = "/i/simple_nav/next_rndbt225_l.png";
         break;
      case 8:
         path = "/i/simple_nav/next_rndbt180_l.png";
         break;
      case 9:
         path = "/i/simple_nav/next_rndbt135_l.png";
         break;
      case 10:
         path = "/i/simple_nav/next_rndbt90_l.png";
         break;
      case 11:
         path = "/i/simple_nav/next_rndbt45_l.png";
         break;
      case 12:
         path = "/i/simple_nav/next_rndbt360_l.png";
         break;
      case 13:
         path = "/i/simple_nav/next_rndbt45_r.png";
         break;
      case 14:
         path = "/i/simple_nav/next_rndbt90_r.png";
         break;
      case 15:
         path = "/i/simple_nav/next_rndbt135_r.png";
         break;
      case 16:
         path = "/i/simple_nav/next_rndbt180_r.png";
         break;
      case 17:
         path = "/i/simple_nav/next_rndbt225_r.png";
         break;
      case 18:
         path = "/i/simple_nav/next_rndbt270_r.png";
         break;
      case 19:
         path = "/i/simple_nav/next_rndbt315_r.png";
         break;
      case 20:
         path = "/i/simple_nav/next_rndbt360_r.png";
         break;
      case 21:
         path = "/i/simple_nav/next_u_turn_r.png";
         break;
      case 22:
         path = "/i/simple_nav/next_u_turn_l.png";
         break;
      case 23:
         path = "/i/simple_nav/next_destination.png";
         break;
      case 24:
         path = "/i/simple_nav/next_exit_hwy_l.png";
         break;
      case 25:
         path = "/i/simple_nav/next_exit_hwy_r.png";
         break;
      case 26:
         path = "/i/simple_nav/next_fork_l.png";
         break;
      case 27:
         path = "/i/simple_nav/next_fork_r.png";
         break;
      case 28:
         path = "/i/simple_nav/next_t_turn_l.png";
         break;
      case 29:
         path = "/i/simple_nav/next_t_turn_r.png";
         break;
      case 30:
         path = "/i/simple_nav/next_keep_l.png";
         break;
      case 31:
         path = "/i/simple_nav/next_keep_r.png";
      }

      return ImageCache.loadImage(path);
   }

   /**
    * In debug mode, string 243 wins outright. Otherwise one record check runs first: checkRecord
    * when walking, checkRecordFast in mode 3, and checkRecordTimed in any other case. A true
    * result gives 180 when walking or 248 otherwise; a driver at position 1 gives 181 or 249; the
    * fallback is 182 or 250. For example, driving in mode 3 with checkRecordFast false and no
    * driver yields 250.
    */
   public static char[] getStatusText(GameController controller, boolean walking, int mode) {
      StringTable.decodeString(247);
      boolean restricted = false;
      char[] status;
      if(AppSettings.debugEnabled) {
         status = StringTable.decodeString(243);
      } else {
         if(walking) {
            restricted = controller.checkRecord(false);
         } else if(mode == 3) {
            restricted = controller.checkRecordFast(false);
         } else {
            restricted = controller.checkRecordTimed(false);
         }

         if(restricted) {
            if(walking) {
               status = StringTable.decodeString(180);
            } else {
               status = StringTable.decodeString(248);
            }
         } else if(controller.gameState.driver != null && controller.gameState.driver.getPosition() == 1) {
            if(walking) {
               status = StringTable.decodeString(181);
            } else {
               status = StringTable.decodeString(249);
            }
         } else if(walking) {
            status = StringTable.decodeString(182);
         } else {
            status = StringTable.decodeString(250);
         }
      }

      return status;
   }

   /**
    * Follows the driving branch of getStatusText, but always consults checkRecordTimed, whatever
    * the mode. Debug mode or a true check gives gps_status_fix.png, a driver at position 1 gives
    * gps_status_acq.png, and anything else gives gps_status_off.png.
    */
   public static Image getGpsIcon(GameController controller) {
      Object icon = null;
      if(AppSettings.debugEnabled) {
         icon = ImageCache.loadImage("/i/general/gps_status_fix.png");
      } else if(controller.checkRecordTimed(false)) {
         icon = ImageCache.loadImage("/i/general/gps_status_fix.png");
      } else if(controller.gameState.driver != null && controller.gameState.driver.getPosition() == 1) {
         icon = ImageCache.loadImage("/i/general/gps_status_acq.png");
      } else {
         icon = ImageCache.loadImage("/i/general/gps_status_off.png");
      }

      return (Image)icon;
   }

   /**
    * itemType -1 returns string 255 in mode 2 and string 254 otherwise, leaving early. itemType 12
    * gives string 256, plus the status text when count exceeds 1. Every other type defers to the
    * item's own getDisplayText with the same singleLine flag.
    */
   public static final String formatInstruction(GameController controller, AbstractPlace item, boolean singleLine, int count, int mode) {
      textBuffer.setLength(0);
      switch(item.itemType) {
      case -1:
         switch(mode) {
         case 2:
            textBuffer.append(StringTable.getString(255));
            break;
         default:
            textBuffer.append(StringTable.getString(254));
         }

         return textBuffer.toString();
      case 12:
         textBuffer.append(StringTable.getString(256));
         // singleLine picks the separator. With count 2 and singleLine true, the result is string
         // 256, a space, then the status in parentheses; with singleLine false, a newline takes
         // the place of the space.
         if(count > 1) {
            if(singleLine) {
               textBuffer.append(' ');
            } else {
               textBuffer.append('\n');
            }

            textBuffer.append('(');
            // Always asks for the driving variant (walking false) and passes mode through, so mode
            // 3 makes getStatusText use checkRecordFast.
            textBuffer.append(getStatusText(controller, false, mode));
            textBuffer.append(')');
         }
         break;
      default:
         textBuffer.append(item.getDisplayText(singleLine));
      }

      return textBuffer.toString();
   }

   /**
    * Copies the options into the global AppSettings and ServerConfig fields. theme must not be
    * null, because compareTo is called on it. The controller's connection is rebuilt through
    * WorkerPool.getInstance only when theme differs from AppSettings.mapTheme, so an unchanged
    * theme keeps the existing pool. mode is stored in AppSettings.speedFactor and serverEnabled in
    * ServerConfig.fixedRegion.
    */
   public final void updateRoute(String theme, String language, int zoomSteps, int maxRetries, boolean autoRoute, int mode, int gridSize, boolean serverEnabled, boolean demoMode, boolean offlineMode) {
      GameController controller = (GameController)super.owner;
      if(theme.compareTo(AppSettings.mapTheme) != 0) {
         AppSettings.mapTheme = theme;
         controller.connection = WorkerPool.getInstance(controller.midletHost, AppSettings.mapTheme, 1, 4);
      }

      ServerConfig.fixedRegion = serverEnabled;
      AppSettings.language = language;
      AppSettings.autoRoute = autoRoute;
      AppSettings.zoomSteps = zoomSteps;
      AppSettings.maxRetries = maxRetries;
      AppSettings.demoMode = demoMode;
      AppSettings.offlineMode = offlineMode;
      AppSettings.speedFactor = mode;
      AppSettings.gridSize = gridSize;
      AppSettings.zoomSteps = 0;
      controller.hasItem(1);
      AppSettings.settingsDirty = true;
   }

   /**
    * Deletes every store listed by the controller's settingsStore, then every store listed by its
    * recordStore. If either manager returns a null list, that manager is skipped and the method
    * moves on.
    */
   public final void flushQueues() {
      GameController controller;
      RecordStoreManager store;
      String[] storeNames;
      if((storeNames = (store = (controller = (GameController)super.owner).settingsStore).listStores()) != null) {
         for(int i = 0; i < storeNames.length; ++i) {
            store.deleteStore(storeNames[i]);
         }
      }

      if((storeNames = (store = (controller = (GameController)super.owner).recordStore).listStores()) != null) {
         for(int i = 0; i < storeNames.length; ++i) {
            store.deleteStore(storeNames[i]);
         }
      }

   }

   /**
    * Returns the names given to setNames, one per call, and then the empty string once they run
    * out, with no wrap-around. Call setNames first, because names is null until then.
    */
   public final String nextName() {
      String name = "";
      if(this.nameIndex < this.names.length) {
         name = this.names[this.nameIndex++];
      }

      return name;
   }

   /**
    * Only calls setDirty(true) on the owner; this method draws nothing itself.
    */
   public final void refresh() {
      super.owner.setDirty(true);
   }
}
