/*
 * A screen that gives the base screen its own menu handler and info panel, serves localized labels
 * by index, and passes selection, URL requests and a time stamp to the shared navigation
 * controller and its settings store. The labels are read once in the constructor, so later changes
 * in the data source do not reach them.
 */
package unnamed;

public final class ServiceScreen extends unnamed.Screen2 {
   private NavigationController engine = NavigationController.getInstance();
   static String baseUrl = "http://services-1-eu.services.example/";
   private String[] labels;
   private ScreenManager store = this.engine.getSettingsStore();
   private ActionHandler menuHandler = new ActionHandler(this);
   private AppInfo panel = new AppInfo();

   public ServiceScreen() {
      LaneImageFactory strings = this.engine.getDataSource();
      // Thirteen labels are read by fixed ids. One id appears twice, so two indices return the
      // same text.
      this.labels = new String[]{strings.getText((short)339), strings.getText((short)446), strings.getText((short)330), strings.getText((short)334), strings.getText((short)330), strings.getText((short)335), strings.getText((short)332), strings.getText((short)338), strings.getText((short)336), strings.getText((short)333), strings.getText((short)452), strings.getText((short)453), strings.getText((short)69)};
   }

   protected final StorageCallback getMenuHandler() {
      return this.menuHandler;
   }

   protected final AppInfo getPanel() {
      return this.panel;
   }

   protected final void setDirty(boolean foreground) {
      this.engine.setDirty(true);
   }

   protected final void handleSelect() {
      // Action 13 reloads the settings instead of advancing. Any other action asks the store for
      // its next action and runs it with false as the flag.
      if(ScreenManager.getCurrentAction() == 13) {
         this.menuHandler.reloadSettings();
      } else {
         int action = this.store.nextAction();
         this.store.handleAction(action, false);
      }
   }

   public final void openUrl(String url) {
      this.store.sendRequest(url);
   }

   public final String getLabel(int index) {
      String label = "";
      // An index at or past the label count returns an empty string instead of throwing.
      if(index < this.labels.length) {
         label = this.labels[index];
      }

      return label;
   }

   protected final void updateDayStamp() {
      this.engine.resetSlotY(0);
      // The stamp is the current time in milliseconds divided by 8640 and cut to an int.
      int stamp = (int)(System.currentTimeMillis() / 8640L);
      this.engine.setSlotX(stamp);
   }
}
