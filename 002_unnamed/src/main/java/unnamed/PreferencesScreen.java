/*
 * Builds the preferences menu for a NavController and turns a chosen entry into an action. init
 * always creates entries with ids 0, 2 and 4, creates id 1 only with a subscription, and appends
 * the non-null ones in id order. onItemFocused switches on the entry id and opens screens, links,
 * sync or login through the parent controller and the owning GameController.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PreferencesScreen extends ChoiceList {
    // PREFERENCES MENU
    private NavController parent;
    /**
     * Indexed by entry id; slots without an entry stay null and are skipped when appending.
     */
    private LocationPickerItem[] entries;

    public PreferencesScreen(int i, BaseItem parent) {
        super(i, StringTable.getString(189), 2);
        // Construction fails with a ClassCastException unless the parent is a NavController.
        this.parent = (NavController) parent;
        this.addStandardCommand(12);     
    }                   

    public final void init() {
        super.init();
        super.layoutViewport();
        this.entries = new LocationPickerItem[5];
        LocationPickerItem item = new LocationPickerItem(this,0);
        item.layoutItem(1,4,0,0);
        Image icon = ImageCache.loadImage("/i/general/preferences_settings.png");
        item.setImageAndTextIndex(icon, 502, 0);
        this.entries[0] = item;
        if (Colors.hasSubscription) {
          item = new LocationPickerItem(this,1);
          item.layoutItem(1,4,0,0);
          // Server parameter 2 picks text 527 over 376 for the subscription entry; both branches
          // use the same icon.
          if (ServerConfig.hasServerParam((short)2)) {
            icon = ImageCache.loadImage("/i/general/preferences_upgradesubscription.png");
            item.setImageAndTextIndex(icon, 527, 0);
          } else {
            icon = ImageCache.loadImage("/i/general/preferences_upgradesubscription.png");
            item.setImageAndTextIndex(icon, 376, 0);
          }
          this.entries[1] = item;
        }
        item = new LocationPickerItem(this,2);
        item.layoutItem(1,4,0,0);
        icon = ImageCache.loadImage("/i/general/preferences_help.png");
        item.setImageAndTextIndex(icon, 578, 0);
        this.entries[2] = item;
        item = new LocationPickerItem(this,4);
        item.layoutItem(1,4,0,0);
        icon = ImageCache.loadImage("/i/general/preferences_about.png");
        item.setImageAndTextIndex(icon, 357, 0);
        this.entries[4] = item;
        for(int i=0; i<entries.length; ++i) {
            if (this.entries[i] != null) {
              this.appendItem(this.entries[i]);
            }
        }
        this.addStandardCommand(6);
    }                          

    protected final void onItemFocused(Element item) {
        NavController controller;
        SyncController sync;
        // Actions are keyed by the entry id given to LocationPickerItem, not by the visible position, so
        // skipped slots do not shift them.
        switch (item.zOrder) {
            case 0:
                this.parent.owner.removeScreen(5);
                break;
            case 1:
                // Entry 1 prefers the URL in server parameter 13, opened externally with string 4.
                // Without it, non-premium users lacking server parameter 2 start the
                // SyncController at screen 211, and everyone else starts the parent.
                if (ServerConfig.hasServerParam((short)13)) {
                  ((GameController) this.controller).midletHost.openExternal(ServerConfig.getServerParam((short)13), StringTable.getString(4));
                } else {
                  if (!Colors.isPremium && !ServerConfig.hasServerParam((short)2)) {
                    controller = this.parent;
                    sync = (SyncController) ((GameController) controller.owner).getGameScreen(211);
                    sync.start();
                  } else {
                    this.parent.start();
                  }
                }
                break;
            case 2:
                this.controller.setCursor(100, 0);
                break;
            case 3:
                controller = this.parent;
                // Set before startLogin because its value is passed as the last argument.
                controller.pendingExit = true;
                ((GameController) controller.owner).fetch(controller, StringTable.getString(145));
                ((GameController) controller.owner).startLogin(controller, true, 50, controller.pendingExit);
                break;
            case 4:
                controller = this.parent;
                controller.owner.removeScreen(1);
        }

    }                          

    public final void reload() {
        // Reloading only clears the items; init is what adds them.
        super.clearItems();
    }                 
        
}
