/*
 * Lets the user pick places for a stack of requesting screens, and keeps the current region choice
 * in static fields shared by every instance. loadSelection and loadGroup resolve a region key
 * against CountryDatabase and build one display list: the names of the other groups, a null
 * separator, then this group's entry names with icons. selectEntry and setGroup later move within
 * that list. pushScreen or replaceScreen resets the stack to one requester, pushLevel adds up to
 * three more, and most actions read the requester at stackDepth. The item list comes from
 * HistoryStore through loadItems or from a network reply parsed in responseReceived after
 * submitForm sends a request.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class PlacePicker extends BaseItem implements ResponseListener, StateListener, Refreshable {

    private static final int FLAG_SELECT_REGION = 1;
    private static final int FLAG_BROWSE_MAP = 2;

    /**
     * Key of the selected entry; loadGroup reads it to decide which entry to preselect.
     */
    private static String selectedKey;

    /**
     * Position of the selected entry in entryNames, counted from the start of the whole list, not
     * from groupStart; -1 until a group is loaded.
     */
    private static int selectedIndex = -1;
    /**
     * First index in entryNames that belongs to the current group: 0 when the table has one group,
     * otherwise just past the null separator.
     */
    private static int groupStart;

    private static String groupName;
    private static CountryEntry selectedEntry;

    /**
     * Kept in step with entryIcons; other group names have null icons and the separator is a null
     * name.
     */
    private static String[] entryNames;
    private static Image[] entryIcons;

    private AbstractPlace[] items;
    public String title;
    public int titleId;

    private GameSettings session;
    private TextRecord pendingRequest;

    private int stackDepth;
    /**
     * Requesters live at indices 0 to stackDepth; four slots suffice because pushLevel stops at
     * depth 3.
     */
    private PlaceRequester[] screenStack;

    private AbstractPlace pendingItem;

    /**
     * Capability bits used only when the top requester has index 13: 0x01 editable, 0x04 skip,
     * 0x08 delete, 0x10 navigate, 0x20 share, 0x80 region flag.
     */
    private int filterFlags;

    public boolean loading;
    public boolean refreshed;

    /**
     * Reset to empty before each request and copied into the request's subtitle and description.
     */
    private static String lastNote;
    private static String lastDetail;

    private boolean busy;
    /**
     * Indexed by modeIndex; submitForm compares the chosen value with FLAG_BROWSE_MAP.
     */
    private static final byte[] modes = {
        FLAG_SELECT_REGION,
        FLAG_BROWSE_MAP
    };

    public int modeIndex;

    /**
     * Set by promptItem; onStart acts on them once the dialog answers.
     */
    private int pendingAction;
    private int pendingIndex;

    /**
     * Screen created once for id 600 and reused by pushLevel, so deeper levels push the same
     * screen again.
     */
    private Screen pendingCallback;

    /**
     * Resolves the key in order: saved history text, then server parameter 0x0F when present, then
     * Settings.regionCode. The key is saved back only when alwaysSave is set or a fallback was
     * needed.
     */
    public static final void loadSelection(boolean alwaysSave) {
        String key;
        CountryEntry entry = null;

        key = HistoryStore.getText();

        if (key == null) {
            if (ServerConfig.hasServerParam((short) 0x0F)) {
                key = ServerConfig.getServerParam((short) 0x0F);
            } else {
                key = Settings.regionCode;
            }
        }
        
        CountryDatabase db = DataManager.getInstance().getSettings();

        if (db != null) {
            entry = db.findEntryByName(key);
        }

        // The first key matched nothing, so the settings default is tried and saving is forced; if
        // that also fails, the first entry of the whole table is used.
        if (entry == null && db != null) {
            alwaysSave = true;
            key = Settings.regionCode;
            entry = db.findEntryByName(key);

            if (entry == null) {
                // Flattens all groups in table order; only element 0 is used, giving the first
                // entry of the first group as the last fallback.
                CountryEntry[] flat = null;

                if (db.ensureLoaded()) {
                    int total = 0;

                    for (int i = 0; i < db.countries.length; i++) {
                        total += db.countries[i].length;
                    }

                    flat = new CountryEntry[total];
                    int idx2 = 0;

                    for (int i = 0; i < db.countries.length; i++) {
                        for (int j = 0; j < db.countries[i].length; j++) {
                            flat[idx2++] = db.countries[i][j];
                        }
                    }
                }

                if (flat != null) {
                    key = flat[0].key;
                    entry = db.findEntryByName(key);
                }
            }
        }

        if (entry != null) {
            boolean sameGroup;
            String group = entry.group;
            // A different group rebuilds the whole display list; inside the already loaded group
            // only the index, entry and key change.
            sameGroup = group != null && groupName != null && groupName.equals(group);

            if (!sameGroup) {
                // Assigned before loadGroup because loadGroup preselects the entry for
                // selectedKey.
                selectedKey = key;
                loadGroup(group);
            } else {
                if (!key.equals(selectedKey)) {
                    CountryEntry newEntry = db.findEntryByName(key);
                    String targetName = newEntry.name;

                    // Starts at groupStart so other group names and the null separator are never
                    // compared.
                    for (int i = groupStart; i < entryNames.length; i++) {
                        if (targetName.equals(entryNames[i])) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    selectedKey = key;
                    selectedEntry = newEntry;
                }
            }

            if (alwaysSave) {
                HistoryStore.setText(selectedKey);
            }
        }
    }

    /**
     * Reloads the selection only when HistoryStore.addEntry returns true, and never forces a save.
     */
    public static final void reselectItem(AbstractPlace item) {
        if (HistoryStore.addEntry(item)) {
            loadSelection(false);
        }
    }

    /**
     * Builds the display list for a group. Example: groups A, B, C and group B with entries x and
     * y give names [A, C, null, x, y], groupStart 3, and x selected at index 3 unless the previous
     * key belongs to y, which moves the index to 4.
     */
    private static final void loadGroup(String group) {
        String currentKey;
        CountryEntry[] groupEntries;
        int startIdx;
        int selIdx;

        CountryDatabase db = DataManager.getInstance().getSettings();
        String[] allGroups = null;

        if (db.ensureLoaded()) {
            allGroups = new String[db.countries.length];

            for (int i = 0; i < allGroups.length; i++) {
                allGroups[i] = db.countries[i][0].group;
            }
        }

        currentKey = selectedKey;

        // A null group means the first group in the table.
        if (group == null) {
            group = allGroups[0];
        }

        selIdx = 0;
        groupEntries = db.getEntriesByGroup(group);
        CountryEntry selected = null;

        if (groupEntries == null) {
            return;
        }

        startIdx = 0;

        // With n groups the list gains n-1 other names plus one separator, so n extra slots; with
        // one group there are no extras and groupStart stays 0.
        String[] tempNames = new String[groupEntries.length + (allGroups.length > 1 ? allGroups.length : 0)];
        Image[] tempIcons = new Image[tempNames.length];

        int idx = 0;

        // other groups come first, followed by a null separator before this group's entries
        if (allGroups.length > 1) {
            for (int i = 0; i < allGroups.length; i++) {
                if (!allGroups[i].equals(group)) {
                    tempNames[idx] = allGroups[i];
                    tempIcons[idx] = null;
                    idx++;
                }
            }

            tempNames[idx] = null;
            tempIcons[idx] = null;
            idx++;
            startIdx = idx;
        }

        selected = groupEntries[0];
        selIdx = idx;

        for (int i = 0; i < groupEntries.length; i++) {
            tempNames[idx] = groupEntries[i].name;
            CountryEntry e = groupEntries[i];
            // Uses the entry's cached icon when set; otherwise the image is decoded from iconData
            // on each build.
            Image icon = e.icon == null ? Image.createImage(e.iconData, 0, e.iconData.length) : e.icon;
            tempIcons[idx] = icon;
            idx++;
        }

        // The previous key keeps its entry selected only if that entry belongs to this group;
        // otherwise the group's first entry stays chosen.
        if (currentKey != null && group != null) {
            CountryEntry found = db.findEntryByName(currentKey);
            // Cleared so the saved key is always taken from the chosen entry below, whether it
            // matched or is the default first entry.
            currentKey = null;

            if (found != null && group.equals(found.group)) {
                String target = found.name;

                for (int i = startIdx; i < tempNames.length; i++) {
                    if (tempNames[i] != null && target.equals(tempNames[i])) {
                        selected = found;
                        selIdx = i;
                        break;
                    }
                }
            }
        }

        if (currentKey == null && selected != null) {
            currentKey = selected.key;
        }

        // Shared fields are written together at the end, so the early return on an unknown group
        // leaves the previous selection untouched.
        groupStart = startIdx;
        selectedIndex = selIdx;
        groupName = group;
        selectedKey = currentKey;
        entryNames = tempNames;
        entryIcons = tempIcons;
        selectedEntry = selected;
    }

    public PlacePicker(AppController controller) {
        super(601, controller);
        GameController gc = (GameController) controller;
        session = gc.gameState;

        String[] labels = new String[]{
            StringTable.getString(232),
            StringTable.getString(233)
        };

        Image[] icons = new Image[]{
            ImageCache.loadImage("/i/general/house.png"),
            ImageCache.loadImage("/i/general/intersection.png")
        };

        modeIndex = 0;
        screenStack = new PlaceRequester[4];
        busy = false;
        loading = false;
        // Starts with every capability bit below 0x80 set, so index 13 requesters may edit, skip,
        // delete, navigate and share, while hasRegionFlag is false until setPendingFlags changes
        // it.
        filterFlags = 0x7F;
    }

    public final void onTick() {
        super.onTick();
        HistoryStore.getText();
    }

    /**
     * Starts a fresh stack with screen at depth 0, then opens a new 600 screen and pushes it;
     * replaceScreen does the same reset but swaps the current screen instead of pushing.
     */
    public final void pushScreen(PlaceRequester screen) {
        busy = false;
        lastNote = "";
        lastDetail = "";
        stackDepth = 0;
        screenStack[stackDepth] = screen;
        pendingCallback = super.owner.openScreen(600, this);
        super.owner.pushScreen(pendingCallback);
    }

    public final void replaceScreen(PlaceRequester screen) {
        busy = false;
        lastNote = "";
        lastDetail = "";
        stackDepth = 0;
        screenStack[stackDepth] = screen;
        super.owner.replaceScreen(600, this);
    }

    /**
     * At depth 3 the stack is full: nothing is pushed and the unchanged depth is returned.
     */
    public final int pushLevel(PlaceRequester screen) {
        if (stackDepth < 3) {
            stackDepth++;
            screenStack[stackDepth] = screen;

            if (pendingCallback == null) {
                pendingCallback = super.owner.openScreen(600, this);
            }

            super.owner.pushScreen(pendingCallback);
        }

        return stackDepth;
    }

    public final boolean canPush() {
        return stackDepth < 3;
    }

    /**
     * Precondition: stackDepth is above 0, since every other method indexes screenStack at
     * stackDepth.
     */
    public final void pop() {
        screenStack[stackDepth] = null;
        stackDepth--;
    }

    public final void disposeTop() {
        screenStack[stackDepth].clear();
    }

    public final AbstractPlace[] getItems() {
        return (items != null && items.length > 0) ? items : null;
    }

    /**
     * Picks a string id: 514 when the top requester's index is 6, 7 or 13, else 484. When tolls
     * are avoided, the stamp is valid and the index is 13 or 6 with no initialSet or a false
     * checkRecord, it becomes 316 or 315. Example: index 13 with no initialSet gives 316.
     */
    public final String getActionLabel() {
        boolean showMore = false;
        int btn;

        if (screenStack[stackDepth] != null) {
            int index = screenStack[stackDepth].getIndex();
            showMore = (index == 6 || index == 7 || index == 13);
        }

        btn = showMore ? 514 : 484;

        boolean hasDriver = ((GameController) super.owner).checkRecord(false);
        AbstractPlace defaultDest = session.initialSet;

        if (AppSettings.tollsAvoided
                && ((GameController) super.owner).gameState.stamp.isValid()
                && screenStack[stackDepth] != null) {
            int index = screenStack[stackDepth].getIndex();

            if ((index == 13 || index == 6)
                    && (defaultDest == null || !hasDriver)) {
                btn = showMore ? 316 : 315;
            }
        }

        return btn > -1 ? StringTable.getString(btn) : null;
    }

    public final String getCurrentName() {
        return screenStack[stackDepth].getTitle();
    }

    public final String getCurrentDescription() {
        return screenStack[stackDepth] != null ? screenStack[stackDepth].getArtist() : null;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static String[] getEntryNames() {
        return entryNames;
    }

    public static Image[] getEntryIcons() {
        return entryIcons;
    }

    public static String[] getRegionNames(boolean includeUrls) {
        String[] list;
        list = includeUrls ? HistoryStore.getRecentUrls() : HistoryStore.getRecentNames();
        return list;
    }

    /**
     * Rebuilds only when a group is loaded and the name differs; returns true even if loadGroup
     * then finds no such group and keeps the old list.
     */
    public static boolean setGroup(String group) {
        boolean changed = false;

        if (group != null && groupName != null && !group.equals(groupName)) {
            loadGroup(group);
            changed = true;
        }

        return changed;
    }

    /**
     * Finds the name at or after groupStart, then maps it to the group entry at idx - groupStart
     * and saves its key. Example: with groupStart 3, a name at index 4 selects the group's second
     * entry. An unknown name leaves idx at -1 and changes nothing.
     */
    public static void selectEntry(String name) {
        int idx = -1;

        for (int i = groupStart; i < entryNames.length; i++) {
            if (entryNames[i].equals(name)) {
                idx = i;
                break;
            }
        }

        if (idx >= groupStart && entryNames != null && idx < entryNames.length) {
            CountryDatabase db = DataManager.getInstance().getSettings();
            CountryEntry[] entries = db.getEntriesByGroup(groupName);
            selectedIndex = idx;
            selectedEntry = entries[idx - groupStart];
            selectedKey = selectedEntry.key;
            HistoryStore.setText(selectedKey);
        }
    }

    /**
     * Validates first: no selected entry is an error, and an empty display name is an error unless
     * Settings.units is non-zero and a comment is given. Errors go to addEntryAt and nothing is
     * sent.
     */
    public final void submitForm(String displayName, String dataUrl, String detail, String phone, String comment) {
        busy = false;
        lastNote = "";
        lastDetail = "";
        String errorMsg = null;

        if (selectedEntry == null) {
            errorMsg = StringTable.getString(99);
        } else if (displayName == null || displayName.trim().length() == 0) {
            if (Settings.units != 0) {
                if (comment == null || comment.trim().length() == 0) {
                    errorMsg = StringTable.getString(101);
                }
            } else {
                errorMsg = StringTable.getString(100);
            }
        }

        if (errorMsg != null) {
            super.owner.addEntryAt("", errorMsg, 4, 3000);
        } else {
            int flags = this.modeIndex;
            title = StringTable.getString(160);
            titleId = 230;
            items = null;
            pendingRequest = new TextRecord();
            // With ServerConfig.fixedRegion the map name and region key are fixed values;
            // otherwise both come from selectedEntry.
            pendingRequest.title = ServerConfig.fixedRegion ? "ms5_israel" : selectedEntry.mapName;
            pendingRequest.category = ServerConfig.fixedRegion ? "IL--" : selectedEntry.key;
            pendingRequest.subtitle = lastNote == null ? "" : lastNote;
            pendingRequest.description = lastDetail == null ? "" : lastDetail;
            pendingRequest.author = displayName == null ? "" : displayName;
            pendingRequest.source = dataUrl == null ? "" : dataUrl;
            pendingRequest.url = detail == null ? "" : detail;
            pendingRequest.tag = phone == null ? "" : phone;
            pendingRequest.label = comment == null ? "" : comment;
            pendingRequest.enabled = false;

            // In browse-map mode with an empty phone, tag and source swap, so the data URL travels
            // as the tag and source becomes empty.
            if (modes[flags] == FLAG_BROWSE_MAP && pendingRequest.tag.length() == 0) {
                String temp = pendingRequest.tag;
                pendingRequest.tag = pendingRequest.source;
                pendingRequest.source = temp;
            }

            String loadMsg = StringTable.getString(130);
            // The loading screen is shown before submitting; this picker is passed as the listener
            // for the reply.
            super.owner.fetch(this, loadMsg);
            pendingRequest.versionCode = 0;
            pendingRequest.flags = 19;
            ((GameController) super.owner).getNetwork().submit(pendingRequest, this, 50);
            // Recent name and URL are recorded after submitting, whatever the reply turns out to
            // be.
            HistoryStore.addRecentName(displayName);
            HistoryStore.addRecentUrl(dataUrl);
        }
    }

    /**
     * A requester with length 1 takes the item directly, but the initial set passes only if
     * checkRecord(true) allows it. Longer requesters collect the item with addItem.
     */
    public final void selectItem(int index) {
        if (index >= 0 && items != null && index < items.length) {
            AbstractPlace item = items[index];
            reselectItem(item);
            PlaceRequester top = screenStack[stackDepth];

            if (top.getLength() == 1) {
                if (item != session.initialSet || ((GameController) super.owner).checkRecord(true)) {
                    super.owner.applySet(item, top);
                }
            } else {
                top.addItem(item);
            }
        }
    }

    public final void openItem(int index) {
        if (index >= 0 && items != null && index < items.length) {
            AbstractPlace item = items[index];
            reselectItem(item);
            String title = "";

            // Only types 13 and 15 pass their display text to matchesSet; other types pass an
            // empty title.
            if (item.itemType == 13 || item.itemType == 15) {
                title = item.getDisplayText(false);
            }

            ((GameController) super.owner).matchesSet(title, null, item);
        }
    }

    public final void applyItem(int index) {
        if (index >= 0 && items != null && index < items.length) {
            AbstractPlace item = items[index];
            super.owner.applySet(item, screenStack[stackDepth]);
        }
    }

    /**
     * Preselects a likely item before showing screen 601: for requester index 2 the current set
     * unless it is the initial set, for index 3 the default set when its type is not -1.
     */
    public final void prepareItem() {
        pendingItem = null;
        busy = false;
        PlaceRequester top = screenStack[stackDepth];

        if (top.getIndex() == 2) {
            if (session.currentSet != session.initialSet) {
                pendingItem = session.currentSet;
            }
        } else if (top.getIndex() == 3) {
            if (session.defaultSet.itemType != -1) {
                pendingItem = session.defaultSet;
            }
        }

        if (pendingItem != null) {
            reselectItem(pendingItem);
        }

        super.owner.replaceScreen(601, this);
    }

    public final void openMain() {
        GameController gc = (GameController) super.owner;
        PlaceRequester top = screenStack[stackDepth];
        gc.openScreen(top, "main", null);
    }

    public final void submitTop() {
        GameController gc = (GameController) super.owner;
        PlaceRequester top = screenStack[stackDepth];
        gc.queueStartup(top);
    }

    /**
     * Tries in order: a length 1 requester gets the initial set applied, null or not; otherwise an
     * existing initial set with checkRecord(false) true is added; otherwise, for index 13 or 6
     * with tolls avoided and a valid stamp, a place built from the stamp is added. If none
     * applies, the location error is shown.
     */
    public final void performNext() {
        PlaceRequester top = screenStack[stackDepth];
        boolean proceed = true;
        boolean hasDriver = ((GameController) super.owner).checkRecord(false);
        AbstractPlace defaultDest = session.initialSet;

        if (top.getLength() == 1) {
            super.owner.applySet(defaultDest, top);
            proceed = false;
        } else if (defaultDest != null && hasDriver) {
            top.addItem(defaultDest);
            proceed = false;
        } else if (AppSettings.tollsAvoided && ((GameController) super.owner).gameState.stamp.isValid()) {
            if (screenStack[stackDepth] != null) {
                int index = screenStack[stackDepth].getIndex();

                if (index == 13 || index == 6) {
                    proceed = false;
                    AbstractPlace fallback = new MapPlace((byte) 16);
                    // The place takes its values from a new Expiry filled by copyFrom: second goes
                    // to itemValue and first to itemRank.
                    Expiry stamp = new Expiry();
                    stamp.copyFrom(((GameController) super.owner).gameState.stamp);
                    fallback.itemValue = stamp.second;
                    fallback.itemRank = stamp.first;
                    top.addItem(fallback);
                }
            }
        }

        if (proceed) {
            ((GameController) super.owner).showLocationError();
        }
    }

    public final void commitTop() {
        PlaceRequester top = screenStack[stackDepth];
        ((GameController) super.owner).setListener(top);
    }

    public final void openDetail(int index) {
        if (index >= 0 && items != null && index < items.length) {
            AbstractPlace item = items[index];
            reselectItem(item);
            String name = "";
            String phone = "";
            String email = "";

            // The casts follow the classes responseReceived creates for types 13 and 15; email
            // stays empty for every type.
            if (item.itemType == 13) {
                AccountRecord account = (AccountRecord) item;
                name = account.displayName;
                phone = account.phone;
            } else if (item.itemType == 15) {
                Place contact = (Place) item;
                name = contact.name;
                phone = contact.phoneNumber;
            }

            GameController gc = (GameController) super.owner;
            AddressBookController form = (AddressBookController) gc.getGameScreen(650);
            form.createLocation(item, 602, name, email, phone);
        }
    }

    public final void activateItem(int index) {
        if (index >= 0 && items != null && index < items.length) {
            AbstractPlace item = items[index];
            reselectItem(item);
            ((GameController) super.owner).navigateTo(item);
        }
    }

    /**
     * Puts the item's text in place of <LOCATION> in the question; pendingAction 1 and
     * pendingIndex tell onStart which history entry to remove.
     */
    public final void promptItem(int index) {
        AbstractPlace item = items[index];
        String q = StringTable.getStringReplacedWith(63, "<LOCATION>", item.getDisplayText(false));
        pendingAction = 1;
        pendingIndex = index;
        ((GameController) super.owner).showDialog(q, this);
    }

    /**
     * Shows the history entries on screen 602; loading stays true until a reply arrives, so
     * onItemChanged keeps the list current meanwhile.
     */
    public final void loadItems() {
        title = StringTable.getString(156);
        titleId = 229;
        items = HistoryStore.getEntries();
        loading = true;
        super.owner.replaceScreen(602, this);
    }

    public final void responseError(Request request, byte errorCode, String param) {
        // Falls back to a plain message entry only when MessageDialogs did not show a dialog for
        // this error code.
        boolean displayed = MessageDialogs.showDialog(errorCode, request, this);

        if (!displayed) {
            super.owner.toggleSound(false);
            String msg = MessageDialogs.getErrorMessage(errorCode, param);
            super.owner.addEntry(null, msg, 4);
        }
    }

    public final void responseReceived(Request request, byte index, byte[] data) {
        // Only reply index 4 is handled; other indices are ignored.
        switch (index) {
            case 4:
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

                try {
                    // Layout: two ints that are skipped, an int record count, then each record as
                    // a type byte followed by its fields.
                    stream.readInt();
                    stream.readInt();
                    int count = stream.readInt();
                    items = new AbstractPlace[count];

                    for (int i = 0; i < count; i++) {
                        byte recordType = stream.readByte();
                        AbstractPlace current;

                        // The type byte chooses the class: 13 an account, 15 a place, anything
                        // else a MapPlace of that type.
                        if (recordType == 13) {
                            current = new AccountRecord();
                        } else if (recordType == 15) {
                            current = new Place();
                        } else {
                            current = new MapPlace(recordType);
                        }

                        current.readFields(stream, false, 1);
                        items[i] = current;
                    }
                } catch (Exception ex) {
                    // Any parse failure drops the whole list rather than keeping the records read
                    // so far.
                    items = null;
                }

                super.owner.toggleSound(false);
                loading = false;
                super.owner.replaceScreen(602, this);
                break;
        }
    }

    public final void requestCancelled() {
    }

    public final void endOfResponse(Request request) {
    }

    /**
     * Cancels the pending request whatever the flag, then restores sound and redraws.
     */
    public final void onStateChanged(boolean b) {
        ((GameController) super.owner).getNetwork().cancelRequest(pendingRequest);
        super.owner.toggleSound(true);
        super.owner.refresh();
    }

    public final void setPendingFlags(int flags) {
        this.filterFlags = flags;
    }

    /**
     * True only for requester index 13 with bit 0x80 set.
     */
    public final boolean hasRegionFlag() {
        int idx = screenStack[stackDepth].getIndex();

        if (idx == 13) {
            return (filterFlags & 0x80) != 0;
        }

        return false;
    }

    /**
     * Index 13 reads bit 0x10; index 4 never navigates, and every other index does.
     */
    public final boolean canNavigate() {
        int idx = screenStack[stackDepth].getIndex();

        if (idx == 13) {
            return (filterFlags & 0x10) != 0;
        }

        return idx != 4;
    }

    /**
     * True unless the top requester's index is 6, 7 or 13.
     */
    public final boolean needsPrompt() {
        int idx = screenStack[stackDepth].getIndex();
        return idx != 6 && idx != 7 && idx != 13;
    }

    /**
     * Requires a driver at a non-zero position, or tolls avoided with a valid stamp. After that,
     * index 13 reads bit 0x04, and indices 1, 3, 7 and 12 are always refused.
     */
    public final boolean canSkip() {
        boolean enabled = true;
        ItemSource source = ((GameController) super.owner).gameState.driver;

        if (source == null || source.getPosition() == 0) {
            if (!AppSettings.tollsAvoided || !((GameController) super.owner).gameState.stamp.isValid()) {
                enabled = false;
            }
        }

        if (enabled) {
            int idx = screenStack[stackDepth].getIndex();

            if (idx == 13) {
                enabled = (filterFlags & 0x04) != 0;
            } else {
                enabled = idx != 3
                        && idx != 7
                        && idx != 1
                        && idx != 12;
            }
        }

        return enabled;
    }

    public final boolean isSpecialType() {
        int idx = screenStack[stackDepth].getIndex();
        // True only when server parameter 0x14 is present and the top requester's index is 1.
        return ServerConfig.hasServerParam((short) 0x14) && idx == 1;
    }

    /**
     * Index 13 reads bit 0x01; every other index is editable.
     */
    public final boolean isEditable() {
        int idx = screenStack[stackDepth].getIndex();

        if (idx == 13) {
            return (filterFlags & 0x01) != 0;
        }

        return true;
    }

    /**
     * Index 13 reads bit 0x08; every other index allows delete.
     */
    public final boolean allowsDelete() {
        int idx = screenStack[stackDepth].getIndex();

        if (idx == 13) {
            return (filterFlags & 0x08) != 0;
        }

        return true;
    }

    /**
     * Index 13 reads bit 0x20; otherwise only index 1 refuses sharing.
     */
    public final boolean allowsShare() {
        int idx = screenStack[stackDepth].getIndex();

        if (idx == 13) {
            return (filterFlags & 0x20) != 0;
        }

        return screenStack[stackDepth].getIndex() != 1;
    }

    public static String getSelectedKey() {
        return selectedKey;
    }

    /**
     * While the history list is showing, reloads it and sets refreshed.
     */
    public final void onItemChanged(AbstractPlace item) {
        if (item != null) {
            reselectItem(item);
        }

        if (loading) {
            refreshed = true;
            items = HistoryStore.getEntries();
        }
    }

    /**
     * Carries out the deletion set up by promptItem: removes the history entry at pendingIndex,
     * flushes the store and reloads the shown list.
     */
    public final void onStart() {
        if (1 == pendingAction) {
            int idx = pendingIndex;
            HistoryStore.removeEntry(idx);
            HistoryStore.flush();
            onItemChanged(null);
            ((GameController) super.owner).hasItem(1);
        }
    }

    /**
     * Calls hasItem(1) without removing anything.
     */
    public final void onStop() {
        if (1 == pendingAction) {
            super.owner.hasItem(1);
        }
    }
}
