/*
 * Main menu with up to seven icon rows and up to four commands. init creates the icon rows in
 * fixed slots 0 to 6 and the commands; refresh rebuilds the visible rows in an order chosen by
 * Settings.timeFormat. Focusing a row dispatches on its zOrder to an owner NavController method,
 * and commands are recognised by reference against the stored CommandItem objects. onShow
 * refreshes the inbox icon and publishes the commands.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MainMenu extends ChoiceList {
    private NavController owner;
    private LocationPickerItem[] icons;
    private CommandItem[] commands;

    public MainMenu(int flags, BaseItem host) {
        super(flags, ServerConfig.appName, 2);
        // The host must be a NavController; any other BaseItem fails this cast with
        // ClassCastException.
        owner = (NavController) host;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        // The list is flagged for refresh once init has built its contents.
        needsRefresh = true;

        // Slot 3 is filled only when timeFormat is 3 or 4, and slot 5 only when Settings.autoRoute
        // is set; both stay null otherwise.
        icons = new LocationPickerItem[7];

        Image planIcon = ImageCache.loadImageCached("/i/general/plan_route.png", false);
        LocationPickerItem planItem = new LocationPickerItem(this, 0);
        planItem.layoutItem(1, 0, 0, 0);
        planItem.setImageAndTextIndex(planIcon, 473, 0);
        icons[0] = planItem;

        Image locIcon = ImageCache.loadImageCached("/i/general/my_location.png", true);
        LocationPickerItem locItem = new LocationPickerItem(this, 1);
        locItem.layoutItem(1, 0, 0, 0);
        locItem.setImageAndTextIndex(locIcon, 471, 0);
        icons[1] = locItem;

        Image poiIcon = ImageCache.loadImageCached("/i/general/poi.png", true);
        LocationPickerItem poiItem = new LocationPickerItem(this, 2);
        poiItem.layoutItem(1, 0, 0, 0);
        poiItem.setImageAndTextIndex(poiIcon, 531, 0);
        icons[2] = poiItem;

        Image addrIcon = ImageCache.loadImageCached("/i/general/address_book.png", true);
        LocationPickerItem addrItem = new LocationPickerItem(this, 4);
        addrItem.layoutItem(1, 0, 0, 0);
        addrItem.setImageAndTextIndex(addrIcon, 474, 0);
        icons[4] = addrItem;

        // Slot 5 depends on the same setting that updateInboxIcon checks before touching it.
        boolean hasInbox = Settings.autoRoute;
        if (hasInbox) {
            Image inboxIcon = ImageCache.loadImageCached("/i/general/inbox.png", true);
            LocationPickerItem inboxItem = new LocationPickerItem(this, 5);
            inboxItem.layoutItem(1, 0, 0, 0);
            inboxItem.setImageAndTextIndex(inboxIcon, 513, 0);
            icons[5] = inboxItem;
        }

        boolean styleUpgrade = Settings.timeFormat == 4 || Settings.timeFormat == 3;
        if (styleUpgrade) {
            Image upgradeIcon = ImageCache.loadImageCached("/i/general/upgrade.png", true);
            LocationPickerItem upgradeItem = new LocationPickerItem(this, 3);
            upgradeItem.layoutItem(1, 0, 0, 0);
            upgradeItem.setImageAndTextIndex(upgradeIcon, 527, 0);
            icons[3] = upgradeItem;
        }

        Image prefsIcon = ImageCache.loadImageCached("/i/general/preferences.png", true);
        LocationPickerItem prefsItem = new LocationPickerItem(this, 6);
        prefsItem.layoutItem(1, 0, 0, 0);
        prefsItem.setImageAndTextIndex(prefsIcon, 532, 0);
        icons[6] = prefsItem;

        // Four command slots: slot 3 is made only when showCompass is set and slot 2 only when
        // premium; onCommand compares the incoming item against these references.
        commands = new CommandItem[4];

        if (Settings.showCompass) {
            commands[3] = new CommandItem((short) 379);
            prependItem(commands[3]);
        }

        // Standard command 11 is added between the optional compass command and the fixed commands
        // 0 and 1.
        addStandardCommand(11);

        commands[0] = new CommandItem((short) 578);
        prependItem(commands[0]);

        commands[1] = new CommandItem((short) 357);
        prependItem(commands[1]);

        boolean isPremium = Colors.isPremium;
        // Premium builds add their exit-style command and return early, so standard command 0 is
        // added only for non-premium builds.
        if (isPremium) {
            commands[2] = new CommandItem((short) 400, 0, -97);
            prependItem(commands[2]);
            return;
        }
        addStandardCommand(0);
    }

    public final void refresh() {
        needsRefresh = true;
        // In layout 4, slot 3 gets flag 4 set whenever AppSettings.hasCompass is false, before the
        // list is rebuilt.
        if (Settings.timeFormat == 4 && icons[3] != null) {
            icons[3].setFlag(4, !AppSettings.hasCompass);
        }

        clearItems();
        // Layout 3 appends all seven slots and then falls through into layout 1, which appends
        // every non-null slot again in index order; with timeFormat 1 only that loop runs.
        switch (Settings.timeFormat) {
            case 3:
                appendItem(icons[0]);
                appendItem(icons[1]);
                appendItem(icons[2]);
                appendItem(icons[3]);
                appendItem(icons[4]);
                appendItem(icons[5]);
                appendItem(icons[6]);
                // fallthrough
            case 1:
                for (int i = 0; i < 7; i++) {
                    if (icons[i] != null) {
                        appendItem(icons[i]);
                    }
                }
                break;
            // Layouts 2 and 4 put location and POI first, then plan, address book and inbox;
            // layout 4 also inserts slot 3 before preferences. Any other timeFormat value leaves
            // the list empty.
            case 2:
                appendItem(icons[1]);
                appendItem(icons[2]);
                appendItem(icons[0]);
                appendItem(icons[4]);
                appendItem(icons[5]);
                appendItem(icons[6]);
                break;
            case 4:
                appendItem(icons[1]);
                appendItem(icons[2]);
                appendItem(icons[0]);
                appendItem(icons[4]);
                appendItem(icons[5]);
                appendItem(icons[3]);
                appendItem(icons[6]);
                break;
        }

        updateInboxIcon();
    }

    public final void onCommand(CommandItem item) {
        // matchIdx stays -1 when the item is none of the stored commands, which sends it to
        // super.onCommand.
        int matchIdx = -1;
        for (int i = 0; i < 4; i++) {
            if (item == commands[i]) {
                matchIdx = i;
                break;
            }
        }

        switch (matchIdx) {
            case 0:
                owner.owner.setCursor(100, 0);
                return;
            case 1:
                owner.owner.removeScreen(1);
                return;
            // Command 3 acts only while showCompass is still set; otherwise it breaks without
            // reaching super. The premium command in slot 2 has no case and goes to
            // super.onCommand.
            case 3:
                if (Settings.showCompass) {
                    GameController nav = (GameController) owner.owner;
                    nav.setPhoneText(null);
                    return;
                }
                break;
            default:
                super.onCommand(item);
                break;
        }
    }

    protected final void onItemFocused(Element item) {
        // Values outside 0 to 6 do nothing.
        switch (item.zOrder) {
            case 0:
                owner.openRoute();
                break;
            case 1:
                owner.openSearch();
                break;
            case 2:
                owner.openFavorites();
                break;
            case 3:
                owner.openSettings();
                break;
            case 4:
                owner.openHistory();
                break;
            case 5:
                owner.openAbout();
                break;
            case 6:
                // Row 6 goes through the owner's own owner, so the owner must be a BaseItem
                // whose owner is a GameController.
                GameController nav = (GameController) ((BaseItem) owner).owner;
                nav.replaceScreen(9, owner);
                break;
        }
    }

    public final void onShow() {
        updateInboxIcon();
        publishCommands();
    }

    private void updateInboxIcon() {
        // The check matches the one init uses to create slot 5, so icons[5] exists as long as the
        // setting has not changed since init.
        if (Settings.autoRoute) {
            boolean mark = SmsInbox.hasUnread();
            Image icon;
            // The unread state chooses between the two inbox images each time this runs.
            if (mark) {
                icon = ImageCache.loadImageCached("/i/general/inbox_new.png", true);
            } else {
                icon = ImageCache.loadImageCached("/i/general/inbox.png", true);
            }
            if (icon != null) {
                icons[5].setImageMirrored(icon, true);
            }
        }
    }

    protected final void onBack() {
        owner.owner.flush();
    }

    public final void handleKey(int keyCode, int type) {
        super.handleKey(keyCode, type);
    }
}
