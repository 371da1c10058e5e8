/*
 * Builds a menu-style list screen from markup and keeps what the user chose on it between visits.
 * init hands the screen attributes to parseItemAttributes, and the onResult and onEvent callbacks
 * then collect items into a singly linked chain (itemHead to itemTail), along with menu commands,
 * a default action and screen parameters. loadHistory reads saved values from a record store and
 * rebuilds the visible list from the chain, and dispose writes the values back. Selecting an item
 * either acts on it in place (toggles, radio and select submenus, the place picker) or builds form
 * data with openForm and passes it to the controller's handleAction. layoutFromTop enables or
 * disables the menu commands from whichever place data is current.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements XmlHandler through onResult, onEvent, onMessage and onDone, which the parser calls
 * while init is running. The chain starting at itemHead stays fixed after parsing, while the
 * visible list is rebuilt from it as often as needed.
 */
public final class DeckScreen extends ChoiceList implements XmlHandler, ParamChecker {
    private DeckController app;
    private String deckName;
    /**
     * Screen-wide fallback action, used by onItemFocused when the selected item has no action of
     * its own.
     */
    private ActionMessage action;
    /**
     * Element id named by the "selecteditem" attribute of "items"; during an initial layout the
     * item with this id becomes the focus candidate.
     */
    private String selectedItem;
    /**
     * Focus candidate set during layout or after a picker returns; onStateChanged gives it focus
     * and then clears it, so each candidate is used only once.
     */
    private Element focusItem2;
    /**
     * Rebuilt by openForm right before each handleAction call, so it always holds the values
     * current at that moment.
     */
    private ItemListSection formData;
    /**
     * Root item of the submenu currently open, or null when the top-level list is showing; onBack,
     * validate and exitSubmenu use it to know a submenu must be closed.
     */
    private Element pendingItem;
    /**
     * Parsed menu commands; the array grows in steps of 10, and slots are set to null when a
     * command has no label, so every loop over it skips null entries.
     */
    private CommandItem[] menuCommands;
    /**
     * Next free slot in menuCommands; it is -1 until init sets it to 0 and is reset again when a
     * "menucommands" element starts.
     */
    private byte commandCount;
    private Element itemHead;
    private Element itemTail;
    /**
     * zOrder of the location item waiting for a result from the place picker, or -1 when none is
     * waiting; applyPendingItem consumes it.
     */
    private int pendingIndex;
    /**
     * The four colour fields start at a sentinel value, and addItem copies a colour to new items
     * only when it differs from that sentinel, so items keep their own defaults unless "items"
     * sets one.
     */
    private int focusBgColor;
    private int focusTextColor;
    private int frameColor;
    private int focusFrameColor;
    private String subtitle;
    private Image subtitleImage;
    /**
     * 0 is the default, -1 means center and -2 means right, as set from the "alignment" attribute
     * of "subtitleimg".
     */
    private int subtitleAlign;
    private TextFont subtitleFont;
    /**
     * Timer delay from the "timeout" event; the default of -1, or any value of 0 or less, means no
     * timer is scheduled.
     */
    private int timeout;
    private ListNode timer;
    /**
     * Named parameters for this screen, copied from the controller in init and extended by
     * "screenparameter" elements; they substitute titles and text and are merged into form data.
     */
    private Hashtable screenParams;
    /**
     * Saved values keyed by element id, filled by loadHistory and read by layoutItems during an
     * initial layout.
     */
    private Hashtable itemStates;
    /**
     * Place data captured from the controller's currentLink in init; when present it takes
     * precedence over the focused item's location both for enabling commands and for filling
     * template items.
     */
    private AbstractPlace contextData;
    private boolean avoidCuttingItems;

    /**
     * Puts every optional setting into its "unset" state: no timer, no pending picker result, no
     * submenu, sentinel colours and an empty state table.
     */
    private DeckScreen(int id, String deckName, BaseItem owner, int extra) {
        super(id, ServerConfig.appName, 2);
        this.app = (DeckController) owner;
        this.deckName = deckName;
        this.pendingItem = null;
        this.pendingIndex = -1;
        this.subtitleFont = ServerConfig.largeBoldFont;
        this.subtitleAlign = 0;
        this.timeout = -1;
        this.focusBgColor = -16777216;
        this.focusTextColor = -16777216;
        this.frameColor = -16777216;
        this.focusFrameColor = -16777216;
        this.focusItem2 = null;
        this.paddingMode = 0;
        this.growPercent = 0;
        this.itemHead = null;
        this.itemTail = null;
        // A negative count marks that no command parsing has started; init resets it to 0 before
        // the parse begins.
        this.commandCount = -1;
        this.contextData = null;
        this.itemStates = new Hashtable();
    }

    public DeckScreen(int id, String deckName, BaseItem owner) {
        this(id, deckName, owner, 2);
    }

    /**
     * Parses the screen only when the controller's current key names this deck (ignoring case);
     * otherwise it reports a parse error with no text.
     */
    public final void init() {
        super.init();
        super.layoutViewport();
        super.setCaptionId(292);
        DeckController app = this.app;
        String deckName = this.deckName;
        // The controller's screenParams serve as the attribute table of the "screen" element, and
        // only its bgcolor key is read from it.
        Hashtable params = app.currentKey.equalsIgnoreCase(deckName) ? app.screenParams : null;
        // A fresh table is filled with the controller's parameters before parsing, so
        // "screenparameter" elements add to this screen's own copy.
        this.screenParams = new Hashtable();
        this.app.copyScreenParams(this.screenParams);
        DeckController app2 = this.app;
        this.contextData = app2.currentLink;
        if (params != null) {
            try {
                this.commandCount = 0;
                XmlParser.log(this);
                this.parseItemAttributes("screen", params);
                return;
            } catch (Exception e) {
                this.app.showParseError(e.toString());
                return;
            }
        }

        this.app.showParseError(null);
    }

    /**
     * Restores saved state every time the selection is refreshed, and then starts the timeout
     * timer if a positive timeout was parsed; detach and onBack cancel that timer.
     */
    public final void refreshSelection() {
        super.refreshSelection();
        this.loadHistory();
        if (this.timeout > 0) {
            this.timer = EventPump.scheduleExisting(null, this, this.timeout);
        }
    }

    /**
     * State is collected before super.dispose and clearItems run, because collectState reads the
     * items that are still in the visible list. Passing 0 limits the saved state to items marked
     * isSaved.
     */
    public final void dispose() {
        Hashtable state = new Hashtable();
        this.collectState(state, (byte) 0);
        DeckController.saveHistory(this.deckName, state);
        super.dispose();
        this.clearItems();
    }

    /**
     * Menu commands depend on the focused item's place data, so their enabled states are worked
     * out again after each layout change.
     */
    public final void onLayoutChanged() {
        super.onLayoutChanged();
        this.layoutFromTop();
    }

    /**
     * Reads record 1 of the store named "cdeck_history_" followed by the deck name. The record
     * holds an int version, which must be 0, then an int count, then that many entries of a UTF
     * name, a type byte and a typed value. For example version 0, count 1, "sound", type 1, true
     * gives one Boolean entry under "sound". After reading, the visible list is rebuilt from the
     * chain with these values applied.
     */
    public final void loadHistory() {
        this.itemStates.clear();
        String deckName = this.deckName;
        Hashtable itemStates = this.itemStates;
        String key = deckName;
        int count = 0;
        RecordHandle handle;
        // A null handle means no history has been saved for this deck, and the items then take
        // their defaults.
        if ((handle = DeckController.historyCache.openStore(new StringBuffer().append("cdeck_history_").append(key).toString(), false)) != null) {
            byte[] data;
            if ((data = handle.getRecord(1)) != null) {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    int version;
                    // When the version is not 0 the store is deleted, count stays 0 and no entries
                    // are read.
                    if ((version = stream.readInt()) != 0) {
                        DeckController.historyCache.deleteStore(new StringBuffer().append("cdeck_history_").append(key).toString());
                    } else {
                        count = stream.readInt();
                    }
                    if (count > 0) {
                        if (itemStates == null) {
                            itemStates = new Hashtable();
                        }
                        for (int n = 0; n < count; ++n) {
                            ScreenParameter entry = new ScreenParameter();
                            ScreenParameter entryRef = entry;
                            DataInputStream input = stream;
                            ScreenParameter current = entry;
                            entry.name = input.readUTF();
                            current.type = input.readByte();
                            // Types 0 to 3 are int, boolean, short and byte, type 4 and any
                            // unknown type read a UTF string, and type 5 reads a place object.
                            switch (current.type) {
                                case 0: {
                                    current.value = new Integer(input.readInt());
                                    break;
                                }
                                case 1: {
                                    current.value = new Boolean(input.readBoolean());
                                    break;
                                }
                                case 2: {
                                    current.value = new Short(input.readShort());
                                    break;
                                }
                                case 3: {
                                    current.value = new Byte(input.readByte());
                                    break;
                                }
                                case 4: {
                                    current.value = new String(input.readUTF());
                                    break;
                                }
                                case 5: {
                                    byte subtype;
                                    // Type 5 writes a subtype byte before the fields: 13 gives an
                                    // AccountRecord, 15 gives a Place, and any other value is
                                    // passed to the MapPlace constructor.
                                    if ((subtype = input.readByte()) == 13) {
                                        current.value = new AccountRecord();
                                    } else if (subtype == 15) {
                                        current.value = new Place();
                                    } else {
                                        current.value = new MapPlace(subtype);
                                    }
                                    ((AbstractPlace) current.value).readFields(input, true, 1);
                                    break;
                                }
                                default: {
                                    current.value = new String(input.readUTF());
                                }
                            }
                            // Entries are keyed by name, so when a record repeats a name the later
                            // entry replaces the earlier one.
                            itemStates.put(entryRef.name, entryRef);
                        }
                    }
                    stream.close();
                } catch (Exception e) {
                    // A truncated or corrupt record throws during reading; the whole store is then
                    // deleted so the next visit starts with defaults, and entries already put in
                    // the table stay there.
                    DeckController.historyCache.deleteStore(new StringBuffer().append("cdeck_history_").append(key).toString());
                }
            }
            handle.closeStore();
        }
        // The rebuild runs in a fixed order: layoutItems(true) applies the saved values and picks
        // the focus candidate, layoutFromTop sets which commands are enabled, growItemsLinks
        // updates the text of location items, and onStateChanged then places the focus.
        this.clearItems();
        DeckScreen deck = this;
        deck.layoutItems(true);
        deck.layoutFromTop();
        deck.growItemsLinks();
        deck.onStateChanged(true);
        return;
    }

    /**
     * Does nothing while displayState is negative. Otherwise it chooses focus in this order: the
     * candidate from layout, the current focus, then whatever nextUnselectable returns when given
     * null.
     */
    private void onStateChanged(boolean initial) {
        if (this.displayState >= 0) {
            this.focusItem2 = this.focusItem2 == null ? this.getFocusItem() : this.focusItem2;
            if (this.focusItem2 == null) {
                this.focusItem2 = this.nextUnselectable((Element) null);
            }
            if (initial) {
                // On an initial pass the old focus is cleared first, so a selection left from
                // before the rebuild does not stay highlighted.
                this.clearFocus(true);
            }
            this.setFocus(this.focusItem2, false);
            this.focusItem2 = null;
        }
    }

    /**
     * Commands with no actionHandler go to the superclass. Type 1 goes back, type 25 opens screen
     * 1001 only for a focused item with flag 21, and every other type builds form data and calls
     * handleAction.
     */
    public final void onCommand(CommandItem command) {
        Element focus = this.getFocusItem();
        if (command.actionHandler != null) {
            AbstractPlace loc = null;
            // The controller's subtitle and icon are reset before each action, so a type 6 action
            // is the only one that passes the focused item's text and image on.
            this.app.subtitle = "";
            this.app.icon = null;
            if (command.actionHandler.type != 1) {
                if (command.actionHandler.type == 25) {
                    if (focus != null && focus.hasFlag(21)) {
                        DeckController app = this.app;
                        String previous = this.title;
                        String text = focus.getText();
                        String errorText = previous;
                        DeckController appRef = app;
                        // The focused item's text goes into pageName and this screen's title into
                        // lastError before screen 1001 opens with the controller as its argument.
                        app.pageName = text;
                        appRef.lastError = errorText;
                        ((BaseItem) appRef).owner.openScreen(1001, appRef);
                        return;
                    }
                } else {
                    if (focus != null) {
                        loc = focus.location;
                        if (command.actionHandler.type == 5) {
                            // Type 5 first acts on the item as if it had been selected, and then
                            // still goes on to openForm and handleAction below.
                            this.onItemFocused(focus);
                        } else if (command.actionHandler.type == 6) {
                            this.app.subtitle = focus.getText();
                            DeckController app = this.app;
                            app.icon = focus.image;
                        }
                    }
                    this.openForm(command.actionHandler.parameter);
                    AbstractPlace found = null;
                    if (loc == null) {
                        // When the focused item has no place, the first place found anywhere in
                        // the chain is passed as extra data, and that can also be null.
                        found = this.findItemData();
                    }
                    this.app.handleAction(command.actionHandler, this.formData, loc, this.id, this.deckName, found);
                }
                return;
            }
            this.onBack();
        } else {
            super.onCommand(command);
        }
        return;
    }

    /**
     * Cancels the timeout timer so it cannot fire after the screen has left the display.
     */
    public final void detach() {
        EventPump.cancel(this.timer);
        this.timer = null;
        super.detach();
    }

    /**
     * Runs when the place picker returns. It acts only when a location item is waiting and the
     * controller's selectedIndex still holds this screen's id, which onItemFocused set before
     * opening the picker.
     */
    protected final void applyPendingItem() {
        if (this.pendingIndex >= 0 && this.app.selectedIndex == this.id) {
            Element item = this.findItemById(this.pendingIndex);
            // pendingIndex is cleared before the lookup, so a result is applied at most once even
            // when the item is no longer found.
            this.pendingIndex = -1;
            if (item != null) {
                // The picked place, which may be null, replaces the item's location; its image and
                // display text are copied only when a place was picked.
                item.location = this.app.selectedItem;
                if (item.location != null) {
                    Image image = item.location.getImage(true);
                    item.image = image;
                    item.setText(item.location.getDisplayText(true));
                }
                // A location item with its own action runs it right away and returns, so the
                // refresh steps below are skipped on that path.
                if (item.action != null) {
                    this.openForm(item.action.parameter);
                    this.app.handleAction(item.action, this.formData, item.location, this.id, this.deckName, null);
                    return;
                }
                this.focusItem2 = item;
            }
        }
        // The refresh steps run in this order: location texts are updated and the list relaid out,
        // focus moves to the updated item, and then command states are recomputed for the new
        // focus.
        this.growItemsLinks();
        this.onStateChanged(false);
        this.layoutFromTop();
        return;
    }

    /**
     * Handles the selection of an item by its flags, tested in this order: 17 for submenus, 23 or
     * 24 for select, 20 or 22 for toggles, 19 for the place picker, and any other item runs an
     * action.
     */
    protected final void onItemFocused(Element item) {
        if (item.hasFlag(17)) {
            Element itemRef = item;
            DeckScreen deck = this;
            // An item with children opens them as a submenu; one without children is passed to
            // exitSubmenu, which makes it the selection of the open submenu's root if a submenu is
            // open.
            if (itemRef != null && itemRef.firstChild != null) {
                deck.enterSubmenu(itemRef);
            } else {
                deck.exitSubmenu(itemRef);
            }
        } else if (item.hasFlag(23) || item.hasFlag(24)) {
            ((LocationPickerItem) item).select();
            this.repaint();
        } else if (item.hasFlag(20) || item.hasFlag(22)) {
            item.toggleLine();
            this.repaint();
        } else if (item.hasFlag(19)) {
            // The item's zOrder, which is its index in the visible list, is remembered so
            // applyPendingItem can find the item again with findItemById.
            this.pendingIndex = item.zOrder;
            DeckController app = this.app;
            int requiredFlags = ((LocationPickerItem) item).requiredFlags;
            String title = ((LocationPickerItem) item).screenTitle;
            int i = requiredFlags;
            DeckController appRef = app;
            // Screen 601 is cast to PlacePicker and given the item's requiredFlags, and the
            // controller gets the item's screen title before the picker is pushed.
            PlacePicker menu = (PlacePicker) ((GameController) ((BaseItem) app).owner).getGameScreen(601);
            menu.setPendingFlags(i);
            appRef.title = title;
            DeckController app2 = this.app;
            int screenId = this.id;
            DeckController appRef2 = app2;
            // Storing this screen's id lets applyPendingItem tell that the picker's result belongs
            // to this screen.
            app2.selectedIndex = screenId;
            PlacePicker menu2 = (PlacePicker) ((GameController) ((BaseItem) appRef2).owner).getGameScreen(601);
            if (menu2.canPush()) {
                menu2.pushScreen(appRef2);
            }
        } else {
            ActionMessage action;
            // Uses the item's own action, or the screen's default action when the item has none;
            // with neither, selecting the item does nothing.
            if ((action = item.action != null ? item.action : this.action) != null) {
                this.openForm(action.parameter);
                if (action.type == 1) {
                    this.onBack();
                } else {
                    if (action.type == 6) {
                        this.app.subtitle = item.getText();
                        DeckController app = this.app;
                        app.icon = item.image;
                    }
                    AbstractPlace itemData = null;
                    if (item.location == null) {
                        itemData = this.findItemData();
                    }
                    this.app.handleAction(action, this.formData, item.location, this.id, this.deckName, itemData);
                }
                return;
            }
            return;
        }
        return;
    }

    /**
     * Walks the chain in parse order and returns the location of the first item that has one, or
     * null when no item has a location.
     */
    private AbstractPlace findItemData() {
        AbstractPlace itemData = null;
        for (Element c = this.itemHead; c != null; c = c.nextSibling) {
            if (c.location != null) {
                itemData = c.location;
                break;
            }
        }

        return itemData;
    }

    /**
     * For location items with no place, or whose place has itemType 12 or 16, picks the item's
     * text and image by the controller's item type: 2 takes the gpsFix pair, 0 the noGpsFix pair
     * and 1 the lowAccuracy pair. Any other value changes nothing.
     */
    private void growItemsLinks() {
        byte gpsState = this.app.getItemType();
        for (Element c = this.itemHead; c != null; c = c.nextSibling) {
            if (c != null && c.hasFlag(19)) {
                String saved = null;
                Image image = null;
                AbstractPlace location;
                if ((location = c.location) == null || location.itemType == 12 || location.itemType == 16) {
                    if (gpsState == 2) {
                        saved = ((LocationPickerItem) c).gpsFixText;
                        image = ((LocationPickerItem) c).gpsFixImage;
                    } else if (gpsState == 0) {
                        saved = ((LocationPickerItem) c).noGpsFixText;
                        image = ((LocationPickerItem) c).noGpsFixImage;
                    } else if (gpsState == 1) {
                        saved = ((LocationPickerItem) c).lowAccuracyText;
                        image = ((LocationPickerItem) c).lowAccuracyImage;
                    }
                    // A null image or text in the chosen pair leaves the item's current value in
                    // place rather than blanking it.
                    if (image != null) {
                        c.image = image;
                    }
                    if (saved != null) {
                        c.setText(saved);
                    }
                }
            }
        }
        // Relays the list even when no item changed, so text updated above is measured again.
        super.relayout();
    }

    /**
     * Refreshes location items only when the controller's current item is null or has itemType 12,
     * -1 or 16; any other item type leaves the texts as they are.
     */
    public final void onDataChanged() {
        AbstractPlace data;
        if ((data = this.app.findCurrentItem()) == null || data.itemType == 12 || data.itemType == -1 || data.itemType == 16) {
            this.growItemsLinks();
        }
    }

    /**
     * Writes one ScreenParameter per visible item into the table, keyed by element id, so a
     * repeated id keeps the last item's value. When all is 0 only items marked isSaved are
     * written; any other value writes every visible item.
     */
    private void collectState(Hashtable state, byte all) {
        int count = this.getItemCount();
        for (int i = 0; i < count; ++i) {
            Element item;
            // Items are found by index from 0 up to getItemCount, so only items in the visible
            // list at that moment are collected.
            if ((item = this.findItemById(i)) != null && (all != 0 || item.isSaved)) {
                if (item.hasFlag(17) || item.hasFlag(23)) {
                    ScreenParameter entry;
                    (entry = new ScreenParameter()).name = item.elementId;
                    // Submenu and radio items save the selected child's element id as a string, or
                    // their own id when nothing is selected; layoutItems compares this string
                    // against child ids when restoring.
                    entry.value = new String(item.selectedChild == null ? item.elementId : item.selectedChild.elementId);
                    entry.type = 4;
                    state.put(entry.name, entry);
                } else if (item.hasFlag(20) || item.hasFlag(22)) {
                    ScreenParameter entry;
                    (entry = new ScreenParameter()).name = item.elementId;
                    // Toggles and checkboxes save a Boolean, type 1, taken from isVisibleLine.
                    entry.value = new Boolean(item.isVisibleLine());
                    entry.type = 1;
                    state.put(entry.name, entry);
                } else if (item.hasFlag(19)) {
                    if (item.location == null || item.location.itemType == 12 || item.location.itemType == 16) {
                        // A location item with no resolved place takes the controller's current
                        // item here, and this replaces the item's own location, not only the saved
                        // value.
                        item.location = this.app.getCurrentItem();
                    }
                    if (item.location != null) {
                        // For history (all is 0) a place with itemType 12 or 16 is not saved, so
                        // only resolved places are restored on the next visit; form data keeps
                        // every place.
                        if (all != 0 || (item.location.itemType != 12 && item.location.itemType != 16)) {
                            ScreenParameter entry;
                            (entry = new ScreenParameter()).name = item.elementId;
                            entry.type = 5;
                            entry.value = item.location;
                            state.put(entry.name, entry);
                        }
                    }
                } else {
                    ScreenParameter entry;
                    (entry = new ScreenParameter()).name = item.elementId;
                    entry.type = 4;
                    String s = item.getText();
                    // Other items save their text, and a null text becomes an empty string so the
                    // value is never null.
                    entry.value = s == null ? new String() : new String(s);
                    state.put(entry.name, entry);
                }
            }
        }

    }

    /**
     * Builds fresh form data titled with the action's parameter: the values of all visible items
     * first, then every screen parameter on top, so a parameter with the same name as an item
     * replaces the item's value.
     */
    private void openForm(String formName) {
        formData = new ItemListSection();
        formData.itemCount = 0;
        formData.title = formName;
        this.collectState(formData.items, (byte) 1);
        int count = this.screenParams == null ? 0 : this.screenParams.size();
        if (count > 0) {
            Enumeration enumeration = this.screenParams.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                ScreenParameter entry;
                if ((entry = (ScreenParameter) this.screenParams.get(key)) != null) {
                    formData.items.put(entry.name, entry);
                    if (entry.name.equals("location")) {
                        // The "location" parameter is set to the controller's current item each
                        // time; the entry object is shared with screenParams, so that table
                        // changes too.
                        entry.value = this.app.getCurrentItem();
                    }
                }
            }
        }

        // itemCount is the number of distinct names after merging, stored as a short.
        formData.itemCount = (short) formData.items.size();
    }

    /**
     * Called when a parsed element closes: "screen" finishes the screen's setup and "menucommands"
     * installs the parsed commands.
     */
    public final void onMessage(String message) {
        if (message.equals("screen")) {
            XmlParser.mark();
            // The header height is the subtitle font's spacing or the subtitle image height,
            // whichever is larger, plus 3. For example spacing 16 and an image 20 high give 23;
            // with neither a subtitle nor an image the list is not shifted.
            int height = this.subtitle == null ? 0 : this.subtitleFont.spacing;
            if (this.subtitleImage != null && this.subtitleImage.getHeight() > height) {
                height = this.subtitleImage.getHeight();
            }
            if (height > 0) {
                height += 3;
                this.scrollBy(height);
            }
            this.publishCommands();
            this.clearFocus(true);
        } else {
            if (message.equals("menucommands")) {
                DeckScreen deck = this;
                int count = 0;
                if (deck.menuCommands != null) {
                    for (int j = 0; j < deck.menuCommands.length; ++j) {
                        if (deck.menuCommands[j] != null) {
                            CommandItem cmd;
                            // A command whose action type is 1 is replaced by standard command 6,
                            // while the parsed command stays in its slot for exitSubmenu to map
                            // the same way.
                            if ((cmd = deck.menuCommands[j]).actionHandler.type == 1) {
                                deck.addStandardCommand(6);
                                ++count;
                            } else {
                                if (cmd.text == null) {
                                    // Commands with a null or empty label are removed from the
                                    // array, so later passes over it skip them.
                                    deck.menuCommands[j] = null;
                                } else {
                                    if (cmd.text.length() > 0) {
                                        deck.addCommand(cmd);
                                        boolean flag = true;
                                        cmd.enabled = flag;
                                        ++count;
                                    } else {
                                        deck.menuCommands[j] = null;
                                    }
                                }
                            }
                        }
                    }
                    // When no command was added, standard command 6 is added so the screen always
                    // has at least one command.
                    if (count <= 0) {
                        deck.addStandardCommand(6);
                    }
                    deck.publishCommands();
                }
            }
        }

    }

    /**
     * No work is needed when the document ends; the "screen" message already finished the setup.
     */
    public final void onDone() {
    }

    /**
     * Called for each parsed element with its attributes; the element name decides which part of
     * the screen is configured.
     */
    public final void onResult(String name, Hashtable attributes) {
        if (name.equals("items")) {
            this.parseItemAttributes(name, attributes);
        } else if (name.equals("item")) {
            // An item without a type attribute is a list item, and a type that matches none of the
            // names below creates no item.
            String type = "listitem";
            if (attributes.containsKey("type")) {
                type = ((String) attributes.get("type")).toLowerCase();
            }
            if (type.equals("listitem")) {
                this.addItem(1, name, attributes);
            } else if (type.equals("text")) {
                this.addItem(21, name, attributes);
            } else if (type.equals("button")) {
                this.addItem(2, name, attributes);
            } else if (type.equals("select")) {
                this.addItem(17, name, attributes);
            } else if (type.equals("checkbox")) {
                this.addItem(22, name, attributes);
            } else if (type.equals("radiobutton")) {
                this.addItem(23, name, attributes);
            } else if (type.equals("toggle")) {
                this.addItem(20, name, attributes);
            } else if (type.equals("textbox")) {
                this.addItem(3, name, attributes);
            } else if (type.equals("locationitem")) {
                this.addItem(19, name, attributes);
            }
        } else if (name.equals("subtitleimg")) {
            Enumeration enumeration = attributes.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                String value = (String) attributes.get(key);
                // Only the alignment is read here: "right" gives -2, "center" gives -1 and any
                // other value gives 0. The image itself arrives through onEvent.
                if (key.equals("alignment")) {
                    int i = 0;
                    if (value.equalsIgnoreCase("right")) {
                        i = -2;
                    } else if (value.equalsIgnoreCase("center")) {
                        i = -1;
                    }
                    this.subtitleAlign = i;
                }
            }
        } else if (name.equals("menucommands")) {
            // Starting a "menucommands" element replaces any earlier command array with an empty
            // one of 10 slots.
            this.menuCommands = new CommandItem[10];
            this.commandCount = 0;
        } else if (name.equals("command")) {
            // "command" elements are ignored unless a "menucommands" element has started the
            // array.
            if (this.menuCommands != null) {
                // When the array is full it grows by 10 slots, so the 11th command moves the
                // contents from an array of 10 into one of 20.
                if (this.commandCount >= this.menuCommands.length) {
                    CommandItem[] grown = new CommandItem[this.menuCommands.length + 10];
                    System.arraycopy(this.menuCommands, 0, grown, 0, this.menuCommands.length);
                    this.menuCommands = grown;
                }
                CommandItem command;
                CommandItem created = command = new CommandItem(null);
                Hashtable attributes1 = attributes;
                String name1 = name;
                CommandItem target = created;
                if (name1.equals("command")) {
                    XmlParser.log(target);
                    Enumeration enumeration = attributes1.keys();
                    while (enumeration.hasMoreElements()) {
                        String key = (String) enumeration.nextElement();
                        String value = (String) attributes1.get(key);
                        if (key.equals("isrightside")) {
                            // "isrightside" set to "true" gives slot 0, and any other value gives
                            // slot 9.
                            target.slot = value.equalsIgnoreCase("true") ? (short) 0 : (short) 9;
                            continue;
                        }
                        if (!key.equals("label")) {
                            continue;
                        }
                        target.text = value;
                    }
                }
                this.menuCommands[this.commandCount++] = command;
            }
        } else if (name.equals("action")) {
            this.action = new ActionMessage();
            this.action.loadAttributes(name, attributes);
        } else if (name.equals("screenparameters")) {
            this.parseItemAttributes(name, attributes);
        } else if (name.equals("screenparameter") && this.screenParams != null) {
            ScreenParameter entry;
            (entry = new ScreenParameter()).loadFromTable(attributes);
            if (entry.name != null) {
                this.screenParams.put(entry.name, entry);
            }
        }

    }

    /**
     * Handles attributes delivered one name and value at a time. For title, subtitle and
     * subtitleimg the value is first looked up as a screen parameter name, and a string parameter
     * with that name supplies the text instead; a subtitle value "greeting" with a parameter
     * greeting set to "Hello" shows "Hello".
     */
    public final void onEvent(String name, String value) {
        String resolved;
        ScreenParameter entry;
        if (name.equals("title")) {
            resolved = value;
            if (this.screenParams.containsKey(value) && (entry = (ScreenParameter) this.screenParams.get(value)) != null && entry.type == 4) {
                resolved = (String) entry.value;
            }
            this.setTitle(resolved, -1);
        } else if (name.equals("subtitle")) {
            resolved = value;
            if (this.screenParams.containsKey(value) && (entry = (ScreenParameter) this.screenParams.get(value)) != null && entry.type == 4) {
                resolved = (String) entry.value;
            }
            this.subtitle = resolved;
        } else if (name.equals("timeout")) {
            // Integer.parseInt throws NumberFormatException for a non-numeric timeout.
            this.timeout = Integer.parseInt(value);
        } else if (name.equals("emptylistnotice")) {
            this.setCaptionText(value);
        } else if (name.equals("autolayout")) {
            // autolayout 1 sets padding mode 3 and leaves growPercent unchanged, 2 also sets
            // growPercent to 100, and any other number resets both to 0.
            switch (Byte.parseByte(value)) {
                case 1: {
                    this.paddingMode = 3;
                    break;
                }
                case 2: {
                    this.paddingMode = 3;
                    this.growPercent = 100;
                    break;
                }
                default: {
                    this.paddingMode = 0;
                    this.growPercent = 0;
                }
            }
        } else if (name.equals("subtitleimg")) {
            resolved = value;
            if (this.screenParams.containsKey(value) && (entry = (ScreenParameter) this.screenParams.get(value)) != null && entry.type == 4) {
                resolved = (String) entry.value;
            }
            this.subtitleImage = DeckResources.getImage(resolved);
        }
    }

    /**
     * Sets each parsed menu command's enabled state from the current place data and then publishes
     * the commands; with no parsed commands it does nothing.
     */
    private void layoutFromTop() {
        if (this.menuCommands == null) {
            return;
        }
        Element focus = this.getFocusItem();
        AbstractPlace data = null;
        // Context data from the controller takes precedence over the focused item's location, so
        // on a screen with context data the focus does not change which commands are enabled.
        if (this.contextData != null) {
            data = this.contextData;
        } else if (focus != null) {
            data = focus.location;
        }
        for (int i = 0; i < this.menuCommands.length; ++i) {
            boolean flag = false;
            if (this.menuCommands[i] != null) {
                CommandItem cmd;
                // A command with no actionHandler keeps flag false and stays disabled.
                if ((cmd = this.menuCommands[i]).actionHandler != null) {
                    switch (cmd.actionHandler.type) {
                        default: {
                            flag = true;
                            break;
                        }
                        case 6: {
                            // Type 6 is enabled for Place data (itemType 15) or when the command
                            // has no parameter, because && binds tighter than ||; with no data and
                            // a non-null parameter it is disabled.
                            if (data != null && data.itemType == 15 || cmd.actionHandler.parameter == null) {
                                flag = true;
                            }
                            break;
                        }
                        case 7:
                        case 8:
                        case 9:
                        case 11: 
                        case 14: {
                            if (data != null) {
                                flag = true;
                            }
                            break;
                        }
                        case 12: {
                            if (data != null) {
                                // Type 12 needs a non-empty phone number: phoneNumber on a Place
                                // (itemType 15) or phone on an AccountRecord (itemType 13), and
                                // other data disables it.
                                if (data.itemType == 15 ? ((Place) data).phoneNumber != null && ((Place) data).phoneNumber.length() > 0 : data.itemType == 13 && ((AccountRecord) data).phone != null && ((AccountRecord) data).phone.length() > 0) {
                                    flag = true;
                                }
                            }
                            break;
                        }
                        case 13: {
                            // Type 13 needs place data and the Settings.autoRoute switch to be on.
                            if (data == null || !Settings.autoRoute) break;
                            flag = true;
                            break;
                        }
                        case 15: {
                            // Type 15 is enabled by a Place with a "url" attribute, or else by a
                            // non-null parameter. With no data and parameter "x" it is enabled,
                            // but with no data and no parameter it is disabled.
                            if (data != null && data.itemType == 15 && ((Place) data).attributes.containsKey("url")) {
                                flag = true;
                            }
                            if (flag || cmd.actionHandler.parameter == null) break;
                            flag = true;
                        }
                    }
                }
                CommandItem cmdRef = this.menuCommands[i];
                boolean enabled = flag;
                cmdRef.enabled = enabled;
            }
        }

        this.publishCommands();
    }

    /**
     * Creates the element class that fits the item type, sets the type as a flag, applies any
     * colours set on "items", appends the item to the chain and then lets it read its own
     * attributes.
     */
    private void addItem(int type, String name, Hashtable attributes) {
        Element item;
        switch (type) {
            case 1: {
                item = new Element(this, -1);
                break;
            }
            case 2: 
            case 17: 
            case 19: 
            case 20: 
            case 22: 
            case 23: {
                // Buttons, submenus, location items, toggles, checkboxes and radio buttons all use
                // LocationPickerItem, so code elsewhere can cast items with these flags to it.
                item = new LocationPickerItem(this, -1);
                break;
            }
            case 3: {
                item = new ActionItem(this, -1, -1);
                break;
            }
            case 15: {
                (item = new LocationPickerItem(this, -1)).setFlag(15, true);
                break;
            }
            case 21: {
                (item = new LocationPickerItem(this, -1)).setFlag(15, true);
                break;
            }
            default: {
                item = new Element(this, -1);
            }
        }
        item.setFlag(type, true);
        if (this.focusBgColor != -16777216) {
            item.focusBackgroundColor = this.focusBgColor;
        }
        if (this.focusTextColor != -16777216) {
            item.focusTextColor = this.focusTextColor;
        }
        if (this.focusFrameColor != -16777216) {
            item.focusLineColor = this.focusFrameColor;
        }
        if (this.frameColor != -16777216) {
            item.normalLineColor = this.frameColor;
        }
        // The item is linked at the tail before start runs, so the chain keeps document order.
        if (this.itemHead == null) {
            this.itemHead = item;
        } else {
            this.itemTail.nextSibling = item;
        }
        this.itemTail = item;
        item.start(name, attributes);
    }

    /**
     * Reads "bgcolor" for "screen" and the selection, colour and cutting options for "items"; any
     * other element name is ignored. Colours are hexadecimal, so "FF0000" gives 16711680, and text
     * that is not hex throws NumberFormatException.
     */
    private void parseItemAttributes(String name, Hashtable attributes) {
        Enumeration enumeration = attributes.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = (String) attributes.get(key);
            if (name.equals("screen")) {
                if (!key.equals("bgcolor")) continue;
                this.backgroundColor = Integer.parseInt(value, 16);
                continue;
            }
            if (!name.equals("items")) continue;
            if (key.equals("selecteditem")) {
                this.selectedItem = value;
                continue;
            }
            if (key.equals("focusbgcolor")) {
                this.focusBgColor = Integer.parseInt(value, 16);
                continue;
            }
            if (key.equals("focustextcolor")) {
                this.focusTextColor = Integer.parseInt(value, 16);
                continue;
            }
            if (key.equals("focusframecolor")) {
                this.focusFrameColor = Integer.parseInt(value, 16);
                continue;
            }
            if (key.equals("framecolor")) {
                this.frameColor = Integer.parseInt(value, 16);
                continue;
            }
            if (!key.equals("shouldavoidcuttingitems")) continue;
            this.avoidCuttingItems = value.equalsIgnoreCase("true");
        }

    }

    /**
     * Rebuilds the visible list from the chain, setting each appended item's zOrder to its index.
     * With initial true, saved values from itemStates, defaults and focus candidates are applied;
     * with false, items are only appended again with their current values.
     */
    private void layoutItems(boolean initial) {
        if (this.getItemCount() > 0) {
            this.clearItems();
        }
        for (Element item = this.itemHead; item != null; item = item.nextSibling) {
            ScreenParameter entry = null;
            // Saved values are looked up only for items marked isSaved, so other items always
            // start from their defaults.
            if (item.isSaved) {
                entry = (ScreenParameter) this.itemStates.get(item.elementId);
            }
            if (item.hasFlag(23)) {
                Element sub;
                if ((sub = item.firstChild) != null && sub.hasFlag(23)) {
                    String saved = null;
                    if (entry != null && entry.type == 4) {
                        saved = (String) entry.value;
                    }
                    // The saved child id wins over the group's defaultValue. For example saved "b"
                    // with radio children a, b and c toggles b on and the others off.
                    String label = saved == null ? item.defaultValue : saved;
                    LocationPickerItem radio;
                    ((LocationPickerItem) sub).setLabelChars((radio = (LocationPickerItem) item).labelChars, 0);
                    item.zOrder = (short) this.getItemCount();
                    // The group item itself is appended with flag 4 set, ahead of its radio
                    // children.
                    item.setFlag(4, true);
                    this.appendItem(item);
                    while (sub != null) {
                        if (sub.hasFlag(23)) {
                            ((LocationPickerItem) sub).setLabelChars(null, 0);
                            sub.zOrder = (short) this.getItemCount();
                            this.appendItem(sub);
                            if (initial) {
                                // The selectedChild check lets only the first child whose id
                                // matches be toggled on.
                                if (sub.elementId.equals(label) && item.selectedChild == null) {
                                    sub.setToggled(true);
                                    item.selectedChild = sub;
                                } else {
                                    sub.setToggled(false);
                                }
                            }
                        }
                        sub = sub.nextSibling;
                    }
                    // When no child id matches, the first child is selected, so an initial layout
                    // always leaves one radio selected.
                    if (initial && item.selectedChild == null) {
                        item.firstChild.setToggled(true);
                        item.selectedChild = item.firstChild;
                    }
                }
            } else if (item.hasFlag(17)) {
                Element sub = item.firstChild;
                // A submenu item with no children is not shown at all.
                if (item.firstChild != null) {
                    String saved = null;
                    if (entry != null && entry.type == 4) {
                        saved = (String) entry.value;
                    }
                    String label = saved == null ? item.defaultValue : saved;
                    if (initial) {
                        Element option = sub;
                        while (option != null) {
                            // The item shows the image and text of the option whose id matches the
                            // saved or default value, and falls back to the first option when none
                            // matches.
                            if (option.elementId.equals(label)) {
                                item.setImage(option.getImage());
                                item.setText(option.getText());
                                item.selectedChild = option;
                                break;
                            }
                            option = option.nextSibling;
                        }
                        if (item.selectedChild == null) {
                            item.selectedChild = sub;
                            item.setImage(sub.getImage());
                            item.setText(sub.getText());
                        }
                    }
                    item.zOrder = (short) this.getItemCount();
                    this.appendItem(item);
                }
            } else if (item.hasFlag(19)) {
                if (initial) {
                    // An initial layout resets the location, so only a place saved in history
                    // (type 5) comes back; other places are picked again.
                    item.location = null;
                    if (entry != null && entry.type == 5) {
                        item.location = (AbstractPlace) entry.value;
                        item.setImage(item.location.getImage(false));
                        item.setText(item.location.getDisplayText(false));
                    }
                    // The first unresolved location item becomes the focus candidate when the
                    // controller's item type is 0, unless an earlier item already took that role.
                    if (this.focusItem2 == null && this.app.getItemType() == 0 && item.location == null) {
                        this.focusItem2 = item;
                    }
                }
                // When bit 4 of requiredFlags is set, flag 4 on the item follows whether the
                // controller has a default item.
                if ((((LocationPickerItem) item).requiredFlags & 4) != 0) {
                    item.setFlag(4, this.app.hasDefaultItem());
                }
                item.layout(true);
                item.zOrder = (short) this.getItemCount();
                this.appendItem(item);
            } else if (item.hasFlag(3)) {
                if (initial) {
                    String saved = null;
                    if (entry != null && entry.type == 4) {
                        saved = (String) entry.value;
                    }
                    // A textbox takes its saved text, or null when nothing was saved, on every
                    // initial layout.
                    item.setText(saved);
                }
                item.zOrder = (short) this.getItemCount();
                this.appendItem(item);
            } else if (item.hasFlag(22) || item.hasFlag(20)) {
                if (initial) {
                    // The current toggle state is the default, and a saved Boolean overrides it.
                    boolean checked = item.isVisibleLine();
                    if (entry != null && entry.type == 1) {
                        checked = ((Boolean) entry.value).booleanValue();
                    }
                    item.setToggled(checked);
                }
                item.layout(true);
                item.zOrder = (short) this.getItemCount();
                this.appendItem(item);
            } else if (item.template) {
                if (initial) {
                    Element host = item;
                    DeckScreen deck = this;
                    if (host != null) {
                        // A template that already has children shows them in its place.
                        if (host.firstChild != null) {
                            Element sub = host.firstChild;
                            while (sub != null) {
                                sub.layout(true);
                                sub.zOrder = (short) deck.getItemCount();
                                deck.appendItem(sub);
                                sub = sub.nextSibling;
                            }
                        } else {
                            String elementId = host.elementId;
                            String templateKeyText = host.templateKeyText_;
                            String templateKey = host.templateKey;
                            String saved = null;
                            Image image = null;
                            // With Place context data, the template's text and image come from the
                            // place attributes named by templateKeyText and templateKey in
                            // lowercase. String screen parameters with those key names are the
                            // fallback, and the template is shown only when it ends up with a
                            // non-empty text or an image.
                            if (deck.contextData != null && deck.contextData.itemType == 15) {
                                host.location = deck.contextData;
                                String label = templateKeyText == null ? null : (String) ((Place) host.location).attributes.get(templateKeyText.toLowerCase());
                                Image image1 = deck.app.getImage(templateKey == null ? null : (String) ((Place) host.location).attributes.get(templateKey.toLowerCase()));
                                ScreenParameter entry2;
                                if (label == null && templateKeyText != null && deck.screenParams != null && deck.screenParams.containsKey(templateKeyText) && (entry2 = (ScreenParameter) deck.screenParams.get(templateKeyText)).type == 4 && entry2.value != null) {
                                    label = (String) entry2.value;
                                }
                                ScreenParameter entry3;
                                if (image1 == null && templateKey != null && deck.screenParams != null && deck.screenParams.containsKey(templateKey) && (entry3 = (ScreenParameter) deck.screenParams.get(templateKey)).type == 4 && entry3.value != null) {
                                    image1 = deck.app.getImage((String) entry3.value);
                                }
                                if (label != null && label.length() > 0 || image1 != null) {
                                    if (image1 == null && templateKey != null) {
                                        // When a templateKey is set but produced no image, the
                                        // place's own image is used.
                                        image1 = host.location.getImage(false);
                                    }
                                    host.setImage(image1);
                                    host.setText(label);
                                    host.zOrder = (short) deck.getItemCount();
                                    deck.appendItem(host);
                                } else {
                                    host = null;
                                }
                            } else {
                                DeckController app = deck.app;
                                String label = elementId;
                                DeckController appRef = app;
                                Place[] places = null;
                                DataRecordChain slot;
                                // Without Place context data, the records listed under the element
                                // id in lowercase in the controller's game state are copied into
                                // an array of at most count entries.
                                if ((slot = (DataRecordChain) appRef.gameState.entries.get(label.toLowerCase())) != null && slot.count > 0) {
                                    places = new Place[slot.count];
                                    LinkedItem node = slot.first;
                                    int i = 0;
                                    while (node != null && i < slot.count) {
                                        places[i++] = node.payload;
                                        node = node.next;
                                    }
                                }
                                Place[] places1 = places;
                                if (places == null) {
                                    if (deck.screenParams != null) {
                                        ScreenParameter entry2;
                                        if (templateKeyText != null && deck.screenParams.containsKey(templateKeyText) && (entry2 = (ScreenParameter) deck.screenParams.get(templateKeyText)).type == 4 && entry2.value != null) {
                                            saved = (String) entry2.value;
                                        }
                                        ScreenParameter entry3;
                                        if (templateKey != null && deck.screenParams.containsKey(templateKey) && (entry3 = (ScreenParameter) deck.screenParams.get(templateKey)).type == 4 && entry3.value != null) {
                                            image = deck.app.getImage((String) entry3.value);
                                        }
                                        // With no records, the template is shown only if a screen
                                        // parameter gives it a text or an image.
                                        if (saved == null && image == null) {
                                            host = null;
                                        } else {
                                            host.setImageAndText(image, saved, host.getMaxLines(0));
                                            host.zOrder = (short) deck.getItemCount();
                                            deck.appendItem(host);
                                        }
                                    }
                                } else {
                                    // A single record with no template keys shows the template
                                    // item itself.
                                    if (places1.length == 1 && templateKeyText == null && templateKey == null) {
                                        host.layout(true);
                                        host.zOrder = (short) deck.getItemCount();
                                        deck.appendItem(host);
                                    } else if (templateKeyText != null || templateKey != null) {
                                        // With template keys, each record that yields a text or an
                                        // image gets its own copy of the template with that record
                                        // as its location. Attribute values come first, then
                                        // string screen parameters, then the record's image, and
                                        // the template item itself is not shown.
                                        for (int i = 0; i < places1.length; ++i) {
                                            ScreenParameter entry2;
                                            if (places1[i] != null) {
                                                if (templateKeyText != null) {
                                                    saved = (String) places1[i].attributes.get(templateKeyText.toLowerCase());
                                                }
                                                if (templateKey != null) {
                                                    image = deck.app.getImage((String) places1[i].attributes.get(templateKey.toLowerCase()));
                                                }
                                            }
                                            if (saved == null && templateKeyText != null && deck.screenParams != null && deck.screenParams.containsKey(templateKeyText) && (entry2 = (ScreenParameter) deck.screenParams.get(templateKeyText)).type == 4 && entry2.value != null) {
                                                saved = (String) entry2.value;
                                            }
                                            ScreenParameter entry3;
                                            if (image == null && templateKey != null && deck.screenParams != null && deck.screenParams.containsKey(templateKey) && (entry3 = (ScreenParameter) deck.screenParams.get(templateKey)).type == 4 && entry3.value != null) {
                                                image = deck.app.getImage((String) entry3.value);
                                            }
                                            if (image == null && places1[i] != null) {
                                                image = places1[i].getImage(false);
                                            }
                                            if ((saved == null || saved.length() <= 0) && image == null) continue;
                                            Element child;
                                            (child = host.copy()).location = places1[i];
                                            host.addChild(child);
                                            if (saved == null) {
                                                saved = "";
                                            }
                                            child.setImageAndText(image, saved, child.getMaxLines(0));
                                            child.setAlignment(0);
                                            child.zOrder = (short) deck.getItemCount();
                                            deck.appendItem(child);
                                            // A copy takes focus from selecteditem only when it
                                            // belongs to the first record and no candidate has
                                            // been set yet.
                                            if (deck.selectedItem == null || i != 0 || deck.focusItem2 != null || !deck.selectedItem.equals(child.elementId)) continue;
                                            deck.focusItem2 = child;
                                        }
                                        host = null;
                                    }
                                }
                            }
                            if (!(host == null || deck.selectedItem == null || deck.focusItem2 != null || !deck.selectedItem.equals(host.elementId))) {
                                deck.focusItem2 = host;
                            }
                        }
                    }
                }
            } else {
                item.layout(true);
                item.zOrder = (short) this.getItemCount();
                // List items, buttons and text items that have neither text nor an image are left
                // out of the list; every other kind of item is always appended.
                if (item.hasFlag(21) || item.hasFlag(1) || item.hasFlag(2)) {
                    if (item.getText() != null || item.getImage() != null) {
                        this.appendItem(item);
                    }
                } else {
                    this.appendItem(item);
                }
            }
            // On an initial layout the item whose id equals selecteditem becomes the focus
            // candidate, even when an earlier rule already chose one.
            if (!initial || this.selectedItem == null || !this.selectedItem.equals(item.elementId)) continue;
            this.focusItem2 = item;
        }
    }

    /**
     * Replaces the visible list with the item's children and the commands with standard commands 6
     * and 12, then focuses the child selected last time.
     */
    private void enterSubmenu(Element item) {
        if (item != null && item.firstChild != null) {
            // Only the first level sets pendingItem, so during nested submenus it keeps pointing
            // to the outermost root that exitSubmenu returns to.
            if (this.pendingItem == null) {
                this.pendingItem = item;
            }
            this.clearItems();
            Element child = item.firstChild;
            while (child != null) {
                if (child != null) {
                    child.zOrder = (short) this.getItemCount();
                    child.layout(true);
                    this.appendItem(child);
                }
                child = child.nextSibling;
            }
            this.removeAllCommands();
            this.addStandardCommand(6);
            this.addStandardCommand(12);
            this.publishCommands();
            this.setFocus(item.selectedChild, false);
            this.layoutViewport();
            this.repaint();
        }
    }

    /**
     * Closes the submenu: the chosen child, or the root's current selection when none is given,
     * lends its image and text to the root. The top-level list and commands are then rebuilt and
     * focus returns to the root.
     */
    private void exitSubmenu(Element focus) {
        if (this.pendingItem != null) {
            if (focus == null) {
                focus = this.pendingItem.selectedChild;
            }
            if (focus != null) {
                Element parentItem = this.pendingItem;
                Image focusImage = focus.image;
                parentItem.image = focusImage;
                this.pendingItem.setText(focus.getText());
                this.pendingItem.selectedChild = focus;
            }
            this.clearItems();
            // A non-initial rebuild keeps every item's current values instead of reloading saved
            // ones.
            this.layoutItems(false);
            this.removeAllCommands();
            int i = 0;
            if (this.menuCommands != null) {
                for (int j = 0; j < this.menuCommands.length; ++j) {
                    if (this.menuCommands[j] != null) {
                        // Commands are mapped in the same way as when "menucommands" closes: type
                        // 1 becomes standard command 6, and one command 6 is added when the array
                        // gives none.
                        if (this.menuCommands[j].actionHandler.type == 1) {
                            this.addStandardCommand(6);
                        } else {
                            this.addCommand(this.menuCommands[j]);
                        }
                        ++i;
                    }
                }
            }
            if (i <= 0) {
                this.addStandardCommand(6);
            }
            // Enabled states are computed before the focus moves, using the focus in place when
            // the rebuild finished.
            this.layoutFromTop();
            this.setFocus(this.pendingItem, false);
            this.layoutViewport();
            this.repaint();
            // super.detach is called rather than this class's detach, so the timeout timer keeps
            // running.
            super.detach();
            // pendingItem is cleared last because the steps above still read it.
            this.pendingItem = null;
        }
    }

    /**
     * Draws the header: a line along the top, then the subtitle image and text as one block
     * centred across the width, with middle as the vertical centre.
     */
    protected final void paintContent(Graphics graphics) {
        graphics.drawLine(0, 0, this.width, 0);
        int middle = 0 + (this.headerHeight >> 1);
        int textX = 2;
        TextLayout layout = null;
        if (this.subtitleImage != null) {
            textX += this.subtitleImage.getWidth();
        }
        if (this.subtitle != null) {
            // The subtitle is laid out in the width left after the image, and textX becomes 2 plus
            // the image width plus the measured text width.
            layout = UiUtils.layoutString(this.subtitle, this.subtitleFont, 1, this.width - textX);
            textX += this.subtitleFont.measureChars(layout.getChars(false));
        }
        if (textX > this.width) {
            textX = this.width - 2;
        }
        // Shift binds weaker than minus, so left is (width - textX) / 2. For example width 240, a
        // 16-wide image and 100 pixels of text give textX 118 and left 61.
        int left = this.width - textX >> 1;
        // Centre alignment with no subtitle text draws the image alone, centred horizontally and
        // vertically by anchor 3.
        if (this.subtitleAlign == -1 && (layout == null || !layout.hasText())) {
            if (this.subtitleImage != null) {
                graphics.drawImage(this.subtitleImage, this.width / 2, middle, 3);
            }
        } else if (this.subtitleAlign == 0) {
            if (this.subtitleImage != null) {
                graphics.drawImage(this.subtitleImage, left, middle, 6);
            }
            if (layout != null) {
                layout.paintNextLine(graphics, this.subtitleFont, left + textX, middle - (this.subtitleFont.spacing >> 1), 24);
            }
        } else {
            // Right alignment, and centre alignment with text, reverse the order: the text starts
            // at left and the image's right edge sits at the block's right end.
            if (this.subtitleImage != null) {
                graphics.drawImage(this.subtitleImage, left + textX, middle, 10);
            }
            if (layout != null) {
                layout.paintNextLine(graphics, this.subtitleFont, left, middle - (this.subtitleFont.spacing >> 1), 20);
            }
        }
    }

    /**
     * Inside a submenu, back climbs one level when the focused item's parent has another parent
     * and its elementId is a different reference from the root's; otherwise it closes the submenu.
     * At top level it leaves the screen, resets the controller and stops the timer.
     */
    protected final void onBack() {
        if (this.pendingItem != null) {
            Element focus = this.getFocusItem();
            DeckScreen deck = this;
            int i = 1;
            if (focus != null && focus.parent != null && focus.parent.elementId != deck.pendingItem.elementId && focus.parent.parent != null) {
                deck.enterSubmenu(focus.parent.parent);
                i = 0;
            }
            if (i != 0) {
                deck.exitSubmenu((Element) null);
            }
        } else {
            super.onBack();
            this.app.reset();
            EventPump.cancel(this.timer);
            this.timer = null;
        }
    }

    /**
     * When displayState is 1 it closes any open submenu, resets the controller and calls
     * hasItem(1) on the controller; it always returns false.
     */
    public final boolean validate(int key) {
        if (this.displayState == 1) {
            if (this.pendingItem != null) {
                this.exitSubmenu((Element) null);
            }
            this.app.reset();
            this.controller.hasItem(1);
        }
        return false;
    }
}
