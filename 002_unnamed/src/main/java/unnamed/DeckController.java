/*
 * Loads XML content pages from bundled resources or from a network response, and turns the actions
 * of their items into navigation, dialing, URL launching and item hand-off to a listener. A
 * response of kind 26 refills the shared TableSet with images, data records and screen parameters.
 * It then either opens the screen named by its key or, when a reload is pending, passes the
 * collected items to the listener. XmlParser drives the XmlHandler callbacks: a "screen" tag opens
 * a view that onDone pushes, closing "datarecord" tags are chained per lowercase item id, and
 * "screenparameter" tags fill the pending table. The submit actions 4 and 23 set popOnReturn or
 * reloadPending, which the next successful response consumes and errors or state changes clear.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// Screen that loads C-Deck XML content and dispatches the actions of its items
public final class DeckController
    extends BaseItem
    implements ResponseListener, XmlHandler, StateListener, PlaceRequester, BoolCallback
{
    /**
     * Set by setStartTarget. When non-null, show opens the preset POI list, submit actions mark a
     * reload instead of a pop, and getCurrentItem returns it first.
     */
    private AbstractPlace defaultItem;
    /**
     * Set by action 23 when there is no default item. The next successful response switches the
     * owner to 1 before loading its screen, then clears it.
     */
    private boolean popOnReturn;
    /**
     * Set by actions 4 and 23 when a default item exists. The next response sends the collected
     * records to the listener instead of opening a screen.
     */
    private boolean reloadPending;
    /**
     * Attributes of the most recent "screen" tag. loadScreen clears them before each page.
     */
    public Hashtable screenParams;

    public String title;
    /**
     * Holds response images (environment), record chains by lowercase id (entries), screen
     * parameters (pending) and the number of records that carry a payload (count). onTick replaces
     * it.
     */
    public TableSet gameState;
    /**
     * A value of -1 means no selection. addItem reports it to the owner and resets it.
     */
    public int selectedIndex;
    public AbstractPlace selectedItem;
    public String pageName;
    /**
     * Static, so saveHistory and action 24 reach the same record store without an instance. onTick
     * assigns it from the owner.
     */
    public static RecordStoreManager historyCache;
    /**
     * True only inside parseXml, which limits which tags onResult handles.
     */
    private boolean parsing;
    public String lastError;
    /**
     * Form section of the last submit action. onStateChanged cancels the network request made for
     * it.
     */
    private ItemListSection actionTarget;
    /**
     * View opened by a "screen" tag during loading. onDone pushes it and clears it.
     */
    private Screen pendingView;
    /**
     * Record being built between an opening "datarecord" tag and its closing message.
     */
    private LinkedItem currentRecord;
    private PlaceRequester listener;
    /**
     * Copied from loadScreen's flag. When true, onDone binds the pushed view under currentKey so
     * the next loadScreen of that key reuses it.
     */
    private boolean persistOnLeave;
    public String subtitle;
    public String currentKey;
    /**
     * Resource key tried first by show, "main" after each onTick.
     */
    private String startScreen;
    public Place currentLink;
    public Image icon;

    public DeckController(int paramInt, AppController controller)
    {
        // Passes the fixed value 1000 and the controller to BaseItem.
        super(1000, controller);
    }

    /**
     * Reinitialises all content state after the base tick. It creates a fresh TableSet, so earlier
     * images and records are dropped, and it restores the start screen to "main" with no default
     * item.
     */
    public final void onTick()
    {
        super.onTick();
        gameState = new TableSet(this);
        reset();
        selectedItem = null;
        new RecordState();
        title = StringTable.getString(254);
        historyCache = owner.getRecordStore();
        parsing = false;
        defaultItem = null;
        startScreen = "main";
        resetFlags();
    }

    /**
     * onTick overwrites both values, so this only holds when called after the last onTick.
     */
    public final void setStartTarget(String key, AbstractPlace item)
    {
        defaultItem = item;
        startScreen = key;
    }

    private void resetFlags()
    {
        popOnReturn = false;
        reloadPending = false;
    }

    /**
     * Cancels the request for the last submitted form before restoring sound and refreshing, so a
     * late response is not processed. Clearing the flags keeps a later response from popping or
     * reloading.
     */
    public final void onStateChanged(boolean paramBoolean)
    {
        ((GameController)owner).getNetwork().cancelRequest(actionTarget);
        owner.toggleSound(true);
        owner.refresh();
        resetFlags();
    }

    public final void reset()
    {
        // An empty key means no page is loaded. The submit action also clears it until a response
        // supplies a new one.
        currentKey = "";
        selectedIndex = -1;
        currentLink = null;
        resetFlags();
        parsing = false;
    }

    /**
     * Clears the flags first so a failed submit leaves no pop or reload for a later response. When
     * MessageDialogs does not show a dialog, sound is turned off and an error entry of kind 2 is
     * added. Exceptions while reporting are swallowed.
     */
    public final void responseError(Request request, byte errorCode, String message)
    {
        resetFlags();
        try
        {
            if (!MessageDialogs.showDialog(errorCode, request, this))
            {
                owner.toggleSound(false);
                String str = MessageDialogs.getErrorMessage(errorCode, message);
                owner.addEntry(null, str, 2);
            }
        }
        catch (Exception localException) {}
    }

    public final void requestCancelled()
    {
    }

    public final void endOfResponse(Request request)
    {
    }

    /**
     * Accepts only a response of kind 26; any other kind is ignored. The payload is: a UTF key, a
     * short image count, per image a UTF name, an int length and the image bytes, then an int XML
     * length and the XML bytes. A read failure resets the flags and reports a parsing error.
     */
    public final void responseReceived(Request request, byte responseType, byte[] data)
    {
        if (responseType != 26)
        {
            return;
        }
        try
        {
            // The store is emptied before reading, so each response replaces the previous content
            // completely. It stays empty if reading later fails.
            TableSet localDeckStore = gameState;
            localDeckStore.entries.clear();
            localDeckStore.pending.clear();
            localDeckStore.environment.clear();
            localDeckStore.count = 0;
            owner.toggleSound(false);
            DataInputStream localDataInputStream =
                new DataInputStream(new ByteArrayInputStream(data));
            // The leading key becomes the page key. It is dropped at 167 when the XML fails to
            // parse.
            currentKey = localDataInputStream.readUTF();
            short localShort = localDataInputStream.readShort();
            for (int i = 0; i < localShort; i++)
            {
                String str = localDataInputStream.readUTF();
                int j;
                // A length of zero or less skips the image without consuming bytes. For example,
                // with count 2 and a first length of 0, the second name is read next.
                if ((j = localDataInputStream.readInt()) > 0)
                {
                    // A length larger than the remaining bytes throws, for example 500 with 300
                    // available, which ends in the catch block with flags cleared and a parse
                    // error shown.
                    if (j > localDataInputStream.available())
                    {
                        throw new EOFException();
                    }
                    byte[] arrayOfByte = new byte[j];
                    localDataInputStream.read(arrayOfByte);
                    Image localImage = Image.createImage(arrayOfByte, 0, j);
                    // Stored under its name so getImage finds it before the bundled images.
                    gameState.environment.put(str, localImage);
                }
            }
            int k;
            // A negative length skips parsing and keeps the key. A length of 0 still reaches
            // parseXml, with an empty stream.
            if ((k = localDataInputStream.readInt()) >= 0)
            {
                if (k > localDataInputStream.available())
                {
                    throw new EOFException();
                }
                byte[] arrayOfByte = new byte[k];
                localDataInputStream.read(arrayOfByte);
                if (!parseXml(
                            new DataInputStream(new ByteArrayInputStream(arrayOfByte))))
                {
                    currentKey = null;
                }
            }
            if (currentKey == null)
            {
                return;
            }
            // Consumed here so only the first successful response after action 23 switches to 1.
            if (popOnReturn)
            {
                owner.switchTo(1);
                popOnReturn = false;
            }
            if (!reloadPending)
            {
                // Passes false, so onDone does not bind the view opened for a response page.
                loadScreen(currentKey, false);
            }
            else
            {
                reloadPending = false;
                // The array has gameState.count slots, the number of records with a payload, and
                // the listener is given that full length.
                AbstractPlace[] arrayOfCDeckHeader = collectItems();
                listener.addItems(arrayOfCDeckHeader, arrayOfCDeckHeader.length);
            }
        }
        catch (Exception localException)
        {
            resetFlags();
            showParseError(localException.toString());
        }
    }

    /**
     * Dispatches on action.type. currentLink is cleared on every call, and only type 6 sets it
     * again. For every type except 6, a null item is replaced by fallbackItem. Types -1, 1 and 5
     * do nothing.
     */
    public final void handleAction(ActionMessage action, ItemListSection formData,
                                   AbstractPlace item, int screenId, String deckName, AbstractPlace fallbackItem)
    {
        currentLink = null;
        if (action == null)
        {
            return;
        }
        if ((item == null) && (action.type != (byte)6))
        {
            item = fallbackItem;
        }
        switch (action.type)
        {
        case (byte)-1:
            break;
        case (byte)0:
            // Passes true, so the opened view is bound and reused on the next visit.
            loadScreen(action.parameter, true);
            break;
        case (byte)1:
            break;
        case (byte)2:
            owner.setDirty(false);
            break;
        case (byte)3:
            owner.flush();
            break;
        case (byte)4:
        case (byte)23:
            resetFlags();
            // Exactly one flag can end up set: reloadPending with a default item, popOnReturn for
            // type 23 without one, and neither for type 4 without one.
            if (hasDefaultItem())
                reloadPending = true;
            else if (action.type == (byte)23)
                popOnReturn = true;
            actionTarget = formData;
            String str1 = action.message;
            // Nothing is fetched or submitted when the form has no title, but the flags set above
            // remain.
            if (actionTarget.title != null)
            {
                owner.fetch(this, str1);
                // Cleared so the key read from the coming response replaces it.
                currentKey = "";
                ((GameController)owner).getNetwork().submit(actionTarget, this, 50);
            }
            break;
        case (byte)5:
            break;
        case (byte)6:
            // Only places (type 15) become the current link. Any other item leaves it null.
            if ((item != null) && (item.itemType == 15))
                currentLink = (Place)item;
            if ((action.parameter != null) && (action.parameter.length() > 0))
            {
                loadScreen(action.parameter, false);
                break;
            }
            // An empty or missing parameter removes screen 901 instead of loading a page.
            owner.removeScreen(901);
            break;
        case (byte)11:
            owner.applySet(item, null);
            break;
        case (byte)13:
            if (item != null)
            {
                if (Settings.autoRoute)
                    owner.matchesSet(item.getDisplayText(false), null, item);
            }
            break;
        case (byte)15:
            String str2;
            // The action's own parameter wins. The place's "url" attribute is used only when the
            // parameter is null.
            if (((str2 = action.parameter) == null) && (item != null) && (item.itemType == 15) && (((Place)item).attributes.containsKey("url")))
                str2 = (String)((Place)item).attributes.get("url");
            if ((str2 == null) || (str2.length() <= 0))
            {
                // A missing or empty URL adds message 116 with kind 4 and launches nothing.
                owner.addEntry(null, StringTable.getString(116), 4);
            }
            else
            {
                String str3 = str2;
                if ((str2 != null) && (str3.length() > 0) && (!(str2 = str3.toLowerCase()).startsWith("http://")) && (!str2.startsWith("https://")))
                    str3 = "http://" + str3;
                 ((GameController)owner).midletHost.launchUrl(str3, StringTable.getString(4));
                // The launch is counted under code 104 only when an audit object exists.
                GameController localController; if ((localController = (GameController)owner).audit != null)
                     localController.audit.record(104);
            }
            break;
        case (byte)12:
        {
            // Phone number comes from a place or a contact entry
            String number = null;
            // Without an item, message 74 is added at index -1. Item types other than 15 and 13
            // yield no number, and an empty number is not set.
            if (item == null)
                owner.addEntryAt(null, StringTable.getString(74), 4, -1);
            else if (item.itemType == 15)
                number = ((Place)item).phoneNumber;
            else if (item.itemType == 13)
                number = ((AccountRecord)item).phone;
            if ((number != null) && (number.length() > 0))
                ((GameController)owner).setPhoneText(number);
            break;
        }
        case (byte)20:
            owner.removeScreen(213);
            break;
        case (byte)22:
            owner.removeScreen(1);
            break;
        case (byte)21:
            owner.setCursor(910, 0);
            break;
        case (byte)16:
            openSearch();
            break;
        case (byte)18:
            owner.removeScreen(5);
            break;
        case (byte)17:
            owner.removeScreen(101);
            break;
        case (byte)19:
            owner.removeScreen(110);
            break;
        case (byte)14:
            if (item != null)
                ((GameController)owner).openLocationFor(item, screenId);
            break;
        case (byte)24:
            String str4 = deckName;
            // Deletes the same store name that saveHistory writes, so the saved parameters for
            // that deck are lost.
            historyCache.deleteStore("cdeck_history_" + str4);
            owner.refresh();
            break;
        case (byte)9:
            if ((item != null) && (listener != null))
            {
                // Adds a copy of the item to the listener without navigating. An item with no
                // listener is ignored.
                PlacePicker.reselectItem(item);
                listener.addItem(item.copy());
            }
            break;
        case (byte)7:
            // Mode 0 is used unless the driver reports position 1. At position 1, mode 0 with the
            // extra flag is used when profiling, high contrast and compass are all set, otherwise
            // mode 2.
            if (((GameController)owner).gameState.driver.getPosition() != 1)
                openItem(item, 0, false);
            else if ((Flags.profiling) && (Settings.highContrast) && (AppSettings.hasCompass))
                openItem(item, 0, true);
            else
                openItem(item, 2, false);
            break;
        case (byte)8:
            openItem(item, 1, false);
            break;
        case (byte)10:
            // The page is loaded even when no item was handed over.
            if ((item != null) && (listener != null))
                listener.addItem(item.copy());
            loadScreen(action.parameter, true);
            break;
        }
    }

    /**
     * Does nothing unless both an item and a listener exist. The copy becomes the game state's
     * default set before navigate runs, so navigation starts from this item.
     */
    private void openItem(AbstractPlace item, int paramInt, boolean paramBoolean)
    {
        if ((item != null) && (listener != null))
        {
            PlacePicker.reselectItem(item);
            ((GameController)owner).gameState.defaultSet = item.copy();
            ((GameController)owner).navigate(paramInt, false, paramBoolean);
        }
    }

    /**
     * Returns the game state's initial set when checkRecord(false) passes and one exists.
     * Otherwise, with tolls avoided and a valid stamp, it returns a new type-16 MapPlace whose
     * value and rank come from the stamp's second and first fields. If neither holds, it returns
     * null.
     */
    public final AbstractPlace findCurrentItem()
    {
        AbstractPlace localCDeckHeader = null;
        boolean bool;
        if (bool = ((GameController)owner).checkRecord(false))
            localCDeckHeader = ((GameController)owner).gameState.initialSet;
        if (((localCDeckHeader == null) || (!bool)) &&
            (AppSettings.tollsAvoided) &&
            (((GameController)owner).gameState.stamp.isValid()))
        {
            localCDeckHeader = new MapPlace((byte)16);
            Expiry localCDate;
            (localCDate = new Expiry()).copyFrom(
                ((GameController)owner).gameState.stamp);
            localCDeckHeader.itemValue = localCDate.second;
            localCDeckHeader.itemRank = localCDate.first;
        }
        return localCDeckHeader;
    }

    /**
     * Reports which branch findCurrentItem would take: 2 for the initial set, 1 for the
     * stamp-built place, 0 when it would return null.
     */
    public final byte getItemType()
    {
        int i = 0;
        AbstractPlace localCDeckHeader = null;
        boolean bool;
        if (bool = ((GameController)owner).checkRecord(false))
            localCDeckHeader = ((GameController)owner).gameState.initialSet;
        if ((localCDeckHeader != null) && bool)
        {
            i = 2;
        }
        else if ((AppSettings.tollsAvoided) &&
                 (((GameController)owner).gameState.stamp.isValid()))
        {
            i = 1;
        }
        return (byte)i;
    }

    public final void show(PlaceRequester paramListener)
    {
        // Stored before login starts, because openItem, actions 9 and 10 and the reload path all
        // need a listener.
        listener = paramListener;
        ((GameController)owner).startLogin(this, false, 50, false);
        // The resource is opened only to test that it exists, then closed unread, because
        // loadScreen opens it again.
        InputStream localXml = openXml(startScreen);
        if (localXml != null)
        {
            closeQuietly(localXml);
            loadScreen(startScreen, true);
        }
        else if (hasDefaultItem())
        {
            PoiListScreen localList;
            localList = (PoiListScreen)((GameController)owner).getGameScreen(610);
            AbstractPlace a = this.defaultItem;
            PlaceRequester pb = paramListener;
            // Preset mode with the default item selected, or the provider's initial set when none
            // is given.
            localList.presetMode = true;
            localList.setTitle("");
            localList.setRoute(DataManager.getInstance().getProfile().getRoot());
            localList.setListener(pb);
            localList.setSelectedItem(a == null ? localList.locationProvider.initialSet : a);
            ((BaseItem)localList).owner.pushScreen(localList.commandMenu);
        }
        else
        {
            openSearch();
        }
    }

    /**
     * The POI search (610) for the listener, as the content shows it when it has no page: a
     * content page's action 16 opens it too.
     */
    private void openSearch()
    {
        PlacePicker placePicker;
        placePicker = (PlacePicker)((GameController)owner).getGameScreen(601);
        GameController gameController = (GameController)owner;
        ItemSource driver;
        PlaceRequester requester = listener;
        PoiListScreen localList;
        localList = (PoiListScreen)gameController.getGameScreen(610);
        localList.presetMode = false;
        localList.setTitle("");
        localList.setRoute(DataManager.getInstance().getProfile().getRoot());
        localList.setListener(requester);
        // Evaluates as (driver present and not at position 0) or tolls avoided. For example, a
        // missing driver with tolls avoided still selects the initial set.
        if (((driver = ((GameController)((BaseItem)localList).owner).gameState.driver) != null) && (driver.getPosition() != 0) || (AppSettings.tollsAvoided))
            localList.setSelectedItem(localList.locationProvider.initialSet);
        else
            localList.setSelectedItem(null);
        // Screen 601 is set as the parent menu of the list.
        localList.parentMenu = placePicker;
        ((BaseItem)localList).owner.pushScreen(localList.commandMenu);
    }

    /**
     * The parsing flag is true only while XmlParser.load runs; onResult ignores most tags outside
     * that window.
     */
    private boolean parseXml(DataInputStream paramDataInput)
    {
        parsing = true;
        String str = "Missing XML for the content";
        boolean bool = false;
        try
        {
            if (paramDataInput != null)
            {
                XmlParser.load(this, paramDataInput);
                bool = true;
            }
            else
            {
                // A null stream gives a fixed message and a false result, so responseReceived
                // drops the key.
                showParseError(str);
            }
        }
        catch (Exception localException)
        {
            showParseError(localException.toString());
        }
        // Reached after exceptions too, because the catch block handles them, so the flag never
        // stays set.
        parsing = false;
        return bool;
    }

    private static InputStream openXml(String paramString)
    {
        // Appends the extension: "main" opens "main.xml".
        return DeckResources.openStream(paramString + ".xml");
    }

    private static void closeQuietly(InputStream paramStream)
    {
        try
        {
            paramStream.close();
        }
        catch (Exception localException) {}
    }

    private void loadScreen(String paramString, boolean paramBoolean)
    {
        if (paramString == null)
            return;
        // Keys are lowercased, so "Main" and "main" share one cached view.
        currentKey = paramString.toLowerCase();
        persistOnLeave = paramBoolean;
        // Cleared so a view left over from an earlier page is not pushed by onDone.
        screenParams = null;
        pendingView = null;
        // A bound view is reopened and pushed directly, without parsing.
        if (owner.hasStore(currentKey))
        {
            Screen localCScreenFormLCDUI = owner.openNamed(currentKey, this, false);
            owner.pushScreen(localCScreenFormLCDUI);
        }
        else
        {
            InputStream localObject;
            localObject = openXml(currentKey);
            try
            {
                if (localObject != null)
                {
                    // parsing stays false here, so onResult handles only "screen" tags for bundled
                    // pages.
                    XmlParser.load(this,
                                    new DataInputStream((InputStream)localObject));
                }
                else
                {
                    // A missing resource turns sound off and adds message 55, with the app name
                    // filled in, at kind 2.
                    owner.toggleSound(false);
                    owner.addEntry(null, StringTable.getStringReplacedWith(55, "<app_name>", ServerConfig.appName), 2);
                }
            }
            catch (Exception localException)
            {
                showParseError(localException.toString());
            }
            finally
            {
                if (localObject != null)
                    closeQuietly(localObject);
            }
        }
    }

    /**
     * Adds message 55 at kind 0, then reset clears the key, selection, link, flags and parsing
     * state. The pending view is dropped so onDone pushes nothing.
     */
    public final void showParseError(String paramString)
    {
        if (paramString == null)
            paramString = "";
        owner.addEntry(null, StringTable.getStringReplacedWith(55, "<app_name>", ServerConfig.appName), 0);
        String str = "C-Deck parsing error: " + paramString;
        reset();
        pendingView = null;
    }

    /**
     * Copies every pending screen parameter into the given table, overwriting entries with the
     * same name, and returns how many were copied. With no parameters it returns 0.
     */
    public final int copyScreenParams(Hashtable paramHashtable)
    {
        if (paramHashtable == null) {
            paramHashtable = new Hashtable();
        }
        int i = 0;
        Enumeration localEnumeration = gameState.pending.keys();
        while (localEnumeration.hasMoreElements())
        {
            String str;
            paramHashtable.put(str = (String)localEnumeration.nextElement(),
                               gameState.pending.get(str));
            i++;
        }
        return i;
    }

    /**
     * Fills the array with payloads chain by chain in the table's enumeration order. The bound on
     * i keeps writes inside the array.
     */
    private AbstractPlace[] collectItems()
    {
        AbstractPlace[] arrayOfRequestObject = new AbstractPlace[gameState.count];
        int i = 0;
        Enumeration localEnumeration = gameState.entries.keys();
        while (localEnumeration.hasMoreElements())
        {
            DataRecordChain localDeckEntry;
            if (((localDeckEntry = (DataRecordChain)gameState.entries.get(((String)
                                            localEnumeration.nextElement())
                                         .toLowerCase())) != null) &&
                (localDeckEntry.count > 0))
                for (LinkedItem localCDeckEntry = localDeckEntry.first;
                        (localCDeckEntry != null) && (i < arrayOfRequestObject.length);
                        localCDeckEntry = localCDeckEntry.next)
                    if (localCDeckEntry.payload != null)
                        arrayOfRequestObject[(i++)] = localCDeckEntry.payload;
        }
        return arrayOfRequestObject;
    }

    /**
     * Images from the last response take precedence over bundled ones with the same name. A null
     * or empty name returns null.
     */
    public final Image getImage(String paramString)
    {
        if ((paramString != null) && (paramString.length() > 0))
        {
            Image localImage = null;
            if (gameState.environment.containsKey(paramString))
                localImage = (Image)gameState.environment.get(paramString);
            if (localImage == null)
                localImage = DeckResources.getImage(paramString);
            return localImage;
        }
        return null;
    }

    /**
     * Fixed values for the list interface: length 0, index and position 13.
     */
    public final int getLength()
    {
        return 0;
    }

    public final String getTitle()
    {
        return title;
    }

    public final int getIndex()
    {
        return 13;
    }

    public final int getPosition()
    {
        return 13;
    }

    public final void stopPlayback()
    {
    }

    public final void startPlayback()
    {
    }

    public final void clear()
    {
        selectedIndex = -1;
    }

    public final void addItems(AbstractPlace[] paramArrayOfCDeckHeader, int paramInt)
    {
    }

    /**
     * Reports the current selection index to the owner before clearing it to -1.
     */
    public final void addItem(AbstractPlace item)
    {
        selectedItem = item;
        owner.isSelected(selectedIndex);
        selectedIndex = -1;
    }

    public final String getArtist()
    {
        return null;
    }

    public final void onResult(String tagName, Hashtable attributes)
    {
        // "screen" is handled even outside parseXml. It keeps the attributes and opens a view for
        // currentKey, which onDone pushes later.
        if (tagName.equals("screen"))
        {
            screenParams = attributes;
            pendingView = owner.openNamed(currentKey, this, false);
        }
        else if (!parsing)
        {
            return;
        }
        if (!tagName.equals("content"))
        {
            if (tagName.equals("datarecord"))
            {
                // A record is started only when the tag has an itemid, which becomes the chain key
                // once lowercased.
                if (attributes.containsKey("itemid"))
                {
                    currentRecord = new LinkedItem(this);
                    currentRecord.label = (String)attributes.get("itemid");
                }
            }
            else if (tagName.equals("screenparameter"))
            {
                ScreenParameter parameter;
                (parameter = new ScreenParameter()).loadFromTable(attributes);
                // Parameters without a name are skipped. A later parameter with the same name
                // replaces the earlier one.
                if ((parameter.name != null) && (gameState.pending != null))
                    gameState.pending.put(parameter.name, parameter);
            }
            else if (tagName.equals("location"))
            {
                if (currentRecord != null)
                {
                    // A location inside a record gives it a Place payload. Only records with a
                    // payload are counted for collectItems.
                    currentRecord.payload = new Place();
                    currentRecord.payload.onSelected(tagName);
                }
            }
        }
    }

    public final void onDone()
    {
        if (pendingView != null)
        {
            // Binding happens once per load, because the flag is cleared after use.
            if (persistOnLeave)
            {
                owner.bindScreen(currentKey, pendingView);
                persistOnLeave = false;
            }
            owner.pushScreen(pendingView);
            pendingView = null;
        }
    }

    public final void onMessage(String tagName)
    {
        // Only closing "datarecord" tags are handled. They append the current record to the chain
        // for its lowercase label.
        if (tagName.equals("datarecord"))
        {
            LinkedItem record = this.currentRecord;
            if ((gameState == null) ||
                (record == null))
                return;
            DataRecordChain chain;
            String str;
            if (record.label == null)
                str = null;
            else
                str = record.label.toLowerCase();
            // Counted only when a payload exists, which keeps count equal to the slots
            // collectItems fills.
            if (record.payload != null)
                gameState.count++;
            if (gameState.entries.containsKey(str))
            {
                // Append the record to the end of the existing chain
                if ((chain = (DataRecordChain)gameState.entries.get(str)).second != null)
                    chain.second.next = record;
                chain.second = record;
                chain.count = (chain.count + 1);
            }
            else
            {
                // A new chain starts with the record as both first and tail. Labels "A" and "a"
                // end up in one chain with count 2.
                chain = new DataRecordChain(this);
                chain.first = record;
                chain.second = record;
                chain.count = 1;
                gameState.entries.put(str, chain);
            }
        }
    }

    public final void onEvent(String paramString1, String paramString2)
    {
    }

    public final void onChanged(boolean paramBoolean) {
        // Any change saves the owner.
        owner.save();
    }

    /**
     * Writes a header int of 0, the parameter count, then each parameter into record 1 of the
     * store "cdeck_history_" plus the deck name. A null or empty table writes nothing.
     */
    public static void saveHistory(String deckName, Hashtable params)
    {
        if (params == null)
        {
            return;
        }
        int i;
        if ((i = params.size()) > 0)
        {

            RecordHandle localRecordHandle;
            if ((localRecordHandle = historyCache.openStore("cdeck_history_" + deckName, true)) != null)
            {
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream localCDataStream = new DataOutputStream(localByteArrayOutputStream);
                try
                {
                    localCDataStream.writeInt(0);
                    localCDataStream.writeInt(i);
                    Enumeration localEnumeration = params.keys();
                    while (localEnumeration.hasMoreElements())
                    {
                        ScreenParameter parameter;
                        if ((parameter = (ScreenParameter)params.get(
                                                      (String)localEnumeration.nextElement())) != null) {
                            parameter.write(localCDataStream, true);
                        }
                    }
                    localByteArrayOutputStream.flush();
                    // The first save adds the record, and later saves overwrite it in place.
                    if (null == localRecordHandle.getRecord(1))
                        localRecordHandle.addRecord(localByteArrayOutputStream.toByteArray(), 0,
                                                    localByteArrayOutputStream.size());
                    else
                        localRecordHandle.setRecord(1, localByteArrayOutputStream.toByteArray(), 0,
                                                    localByteArrayOutputStream.size());
                    localCDataStream.close();
                }
                catch (Exception localException) {}
                finally
                {
                    try
                    {
                        // The store is closed even when writing fails. Write errors are swallowed.
                        localRecordHandle.closeStore();
                    }
                    catch (Exception localException2) {}
                }
            }
        }
    }

    /**
     * Prefers the item given to setStartTarget, then falls back to findCurrentItem.
     */
    public final AbstractPlace getCurrentItem()
    {
        AbstractPlace localObject;
        if ((localObject = defaultItem) == null)
            localObject = findCurrentItem();
        return (AbstractPlace)localObject;
    }

    public final boolean hasDefaultItem()
    {
        if (defaultItem != null)
            return true;
        return false;
    }
}
