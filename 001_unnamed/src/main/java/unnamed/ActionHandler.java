package unnamed;

import javax.microedition.rms.RecordStoreException;

final class ActionHandler implements StorageCallback {
   private NavigationController navigator;
   private RmsStorage settings;
   ScreenManager screen;
   private ServiceScreen owner;
   private Host permissions;

   ActionHandler(ServiceScreen owner) {
      this.owner = owner;
      this.navigator = NavigationController.getInstance();
      this.settings = RmsStorage.getInstance();
      this.screen = this.navigator.getSettingsStore();
      this.permissions = this.navigator.getSystemInfo();
   }

   public final boolean resetAndReturn() {
      this.navigator.getActivationProcess().running = false;
      return this.reloadSettings();
   }

   public final boolean reloadSettings() {
      this.navigator.getActivationProcess().run();
      return true;
   }

   public final boolean refreshScreen() {
      AppCanvas.refresh();
      return true;
   }

   public final boolean saveEntry(int action, String key, int intValue, int secondaryValue) {
      RecordEntry record = new RecordEntry(key, "", intValue, secondaryValue, (short)0);
      switch (action) {
         case 0:
            this.navigator.getRouteTimer().setStartPoint(record);
            break;
         case 1:
            this.navigator.getRouteTimer().setEndPoint(record);
            break;
         default:
            return false;
      }

      this.screen.handleAction(3, false);
      return true;
   }

   public final boolean cancel() {
      return this.resetAndReturn();
   }

   public final boolean addServer(String key, String value, int type, int flags) {
      RecordEntry entry = new RecordEntry(key, value, type, flags, (short)0);
      this.navigator.setHome(entry, true);
      this.owner.setDirty(true);
      this.screen.handleAction(6, false);
      return true;
   }

   public final boolean requestLogin(String altValue, String value) {
      if (this.permissions.has((short)8)) {
         StringPairTask task = new StringPairTask(this, altValue, value);
         this.navigator.getVoiceDataStore().submitWithPriority(task, 0);
         return true;
      } else {
         return false;
      }
   }

   public final boolean parseServerList(String input) {
      try {
         if (input == null || input.length() == 0) {
            throw new IllegalArgumentException("Server list empty");
         }

         String[] groups = StringSplitter.split(input, ";");
         if (groups == null || groups.length == 0) {
            throw new IllegalArgumentException("No groups found in server list");
         }

         StringCycler[] cyclers = new StringCycler[groups.length];
         int i = 0;

         while(true) {
            if (i >= groups.length) {
               this.navigator.getServiceClient().setRoutes("", cyclers);
               Task task = this.navigator.getActivationProcess();
               task.running = false;
               return true;
            }

            String[] parts = StringSplitter.split(groups[i], ",");
            String endpoint = parts[0];
            String portStr = endpoint.substring(endpoint.lastIndexOf(58) + 1);
            // copy the port digits into a buffer for parsing
            CharBuffer portBuffer = new CharBuffer(portStr.length());
            if (portStr != null && portStr.length() != 0) {
               portBuffer.ensureCapacity(portBuffer.end + portStr.length());
               portStr.getChars(0, portStr.length(), portBuffer.chars, portBuffer.end);
               portBuffer.end += portStr.length();
            }

            int port = Formats.parseIntOr(4, portBuffer);
            if (parts.length == 0 && port == 0) {
               throw new IllegalArgumentException("Empty server group not accepted");
            }

            String[] hosts = new String[parts.length];

            for(int j = 0; j < parts.length; ++j) {
               String hostWithPort = parts[j];
               int colon = hostWithPort.lastIndexOf(58);
               hosts[j] = hostWithPort.substring(0, colon);
            }

            cyclers[i] = new StringCycler(port, hosts.length, hosts);
            ++i;
         }
      } catch (IllegalArgumentException e) {
         return false;
      }
   }

   public final boolean loadRecords(String format) {
      try {
         int result = this.settings.applyLocator(format);
         if (result == 1) {
            LaneImageFactory ds = this.navigator.getDataSource();
            String message = ds.getText((short)514);
            String title = ds.getText((short)77);
            ForwardingAction listener = new ForwardingAction(this);
            FormBase dialog = DialogFactory.getInstance().createDialog(title, message, listener, false);
            this.screen.show(dialog);
            return true;
         }

         if (result == 0) {
            return true;
         }

         return false;
      } catch (RecordStoreException t) {
         System.err.println("Got RecordStoreException when storing ");
         t.printStackTrace();
         return false;
      }
   }

   public final boolean setDisplayTimeout(int primaryCode, int flags, int applyFlag) {
      AppState eng = this.navigator.getEngineWrapper();
      this.navigator.getEngineWrapper().notifyPoint(new GeoPoint(primaryCode, flags), this.navigator.getDataSource().getImage(2), true, 2);
      if (eng.timer == null) {
         eng.initTimer(0);
      }

      if (applyFlag != Integer.MIN_VALUE) {
         eng.timer.setValue(applyFlag);
      }

      this.owner.setDirty(true);
      this.screen.handleAction(43, false);
      return false;
   }

   public final boolean activate(String phone1, String phone2, String serverData, boolean enabled, String format) {
      if (!"rednifyaw".equals(phone1) && !"rednifyaw".equals(phone2)) {
         this.navigator.resetSession(phone1, serverData, phone2, format, enabled);
         if (RmsStorage.getInstance().isLocatorEmpty()) {
            this.navigator.setMode(21);
         }

         this.screen.handleAction(13, false);
         return true;
      } else {
         this.settings.clearUserData();
         FormBase dialog = DialogFactory.getInstance().createDialog("Success", "Activation data reset", null, false);
         this.screen.show(dialog);
         return false;
      }
   }

   public final boolean confirmReset() {
      this.navigator.setMode(21);
      this.screen.handleAction(13, false);
      return true;
   }

   public final boolean showMessage(String message) {
      this.screen.setStatusMessage(message);
      return true;
   }

   public final boolean hasMessage(String message) {
      return this.screen.checkFormat(message);
   }

   public final void applyLevel(int level, int a, int b) {
      this.navigator.setSlots(level, a, b);
   }

   public final boolean saveIfValid(String input) {
      if (this.isValid(input)) {
         this.refreshScreen();
         return true;
      } else {
         return false;
      }
   }

   public final boolean isValid(String input) {
      return this.screen.isValid(input);
   }
}
