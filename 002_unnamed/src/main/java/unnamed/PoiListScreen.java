package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * POI search controller (handler 610). It owns the search menu (pane 610, SearchMenuScreen), the
 * category browser over the /poi.bin tree (pane 611, ListMenuScreen) and the result list (pane 612,
 * ListDetailScreen). The search runs over the chosen category (selectedPoi) around the chosen
 * search location (the record); the location is picked through the location picker, for which this
 * controller is the requester (kind errorCode, 6). A chosen result opens the place details with the
 * listener that asked for a place.
 *
 * <p>The search is a PoiSearchRequest request: sequence = number of the search, flags = 1 when searching
 * along the route, mode = category node id (0 for all), the search location, name = the entered
 * text, level = depth of the category in the tree. The reply (4) is the place list, read as
 * PlacePicker reads it.
 */
public final class PoiListScreen extends BaseItem implements ResponseListener, StateListener, PlaceRequester {
    /** set when the search location was given by the caller and is not to be followed */
    public boolean presetMode;
    /** search along the route */
    public boolean routeMode;
    /** requester kind reported to the location picker */
    public int errorCode;
    /** category the search is limited to, and the cursor in its list */
    public ResourceNode selectedPoi;
    public int cursor;
    /** last position fix, and its fix time when the status row was last drawn */
    public RecordState location;
    public int requestId;
    /** the session, whose initial set is the "my position" place */
    public GameSettings locationProvider;
    /** the location picker the search location is chosen in */
    public PlacePicker parentMenu;
    /** search menu (610) and category browser (611) */
    public Screen commandMenu;
    public Screen screen;

    private PlaceRequester listener;
    private AbstractPlace record;
    private String title;
    private String label;
    private AbstractPlace[] items;
    private PoiSearchRequest pendingRequest;
    private int searchCount;

    public PoiListScreen(int id, AppController controller) {
        super(id, controller);
        this.location = new RecordState();
        this.requestId = -1;
        this.locationProvider = ((GameController) controller).gameState;
        this.label = "";
        this.title = "";
    }

    public final void onTick() {
        this.commandMenu = super.owner.openScreen(610, this);
        this.screen = super.owner.openScreen(611, this);
    }

    public static String getPoiName(ResourceNode node) {
        return node != null ? node.title : "";
    }

    public final void setTitle(String text) {
        this.title = text;
    }

    public final void setRoute(ResourceNode node) {
        this.selectedPoi = node;
        this.cursor = 0;
    }

    public final void setListener(PlaceRequester requester) {
        this.listener = requester;
    }

    public final void setSelectedItem(AbstractPlace item) {
        this.record = item;
    }

    public final AbstractPlace getRecord() {
        return this.record;
    }

    public final ResourceNode getOrigin() {
        return this.selectedPoi;
    }

    public final void setLabel(String text) {
        this.label = text != null ? text : "";
    }

    /** takes the latest position fix into location */
    public final void refreshLocation() {
        ((GameController) super.owner).gameState.reset(this.location);
    }

    /** icon of the search location; a position place shows whether a fix is held */
    public final Image getStatusIcon() {
        return this.record != null ? this.record.getImage(this.location.flags == 1) : null;
    }

    public final String getStatusText() {
        return this.record != null ? this.record.getDisplayText(true) : "";
    }

    /** opens the location picker to choose the search location */
    public final void returnToMenu() {
        if (this.parentMenu == null) {
            this.parentMenu = (PlacePicker) ((GameController) super.owner).getGameScreen(601);
        }
        this.parentMenu.pushScreen(this);
    }

    /**
     * A child with children of its own is opened in the browser; any other child becomes the
     * category and the search menu is shown again.
     */
    public final void selectPoi(int index) {
        ResourceNode[] children = this.selectedPoi != null ? this.selectedPoi.children : null;
        if (children == null || index < 0 || index >= children.length) {
            return;
        }
        ResourceNode child = children[index];
        if (child.children != null && child.children.length > 0) {
            this.selectedPoi = child;
            this.cursor = 0;
            super.owner.refresh();
        } else {
            this.selectedPoi = child;
            this.cursor = index;
            super.owner.hasItem(1);
        }
    }

    /** sends the search for the entered text, in the chosen category around the search location */
    public final void startLoading() {
        if (this.pendingRequest != null) {
            ((GameController) super.owner).getNetwork().cancelRequest(this.pendingRequest);
        }
        if (this.label.length() > 0) {
            HistoryStore.addRecentTag(this.label);
        }
        PoiSearchRequest request = new PoiSearchRequest();
        request.sequence = ++this.searchCount;
        request.flags = this.routeMode ? 1 : 0;
        int depth = 0;
        if (this.selectedPoi != null) {
            for (ResourceNode n = this.selectedPoi.parent; n != null; n = n.parent) {
                depth++;
            }
        }
        request.mode = (this.selectedPoi != null && this.selectedPoi.parent != null) ? this.selectedPoi.nodeId : 0;
        request.level = depth;
        request.dataBlock = this.record;
        request.name = this.label;
        this.items = null;
        this.pendingRequest = request;
        super.owner.fetch(this, StringTable.getString(130));
        ((GameController) super.owner).getNetwork().submit(request, this, 50);
    }

    /** the places found by the last search, or null while there are none */
    public final AbstractPlace[] getItems() {
        return (this.items != null && this.items.length > 0) ? this.items : null;
    }

    /** opens the details of a found place for the requester */
    public final void selectItem(int index) {
        if (this.items != null && index >= 0 && index < this.items.length) {
            PlacePicker.reselectItem(this.items[index]);
            super.owner.applySet(this.items[index], this.listener);
        }
    }

    public final void responseReceived(Request request, byte type, byte[] data) {
        if (type != 4) {
            return;
        }
        // two ints that are skipped, a count, then one typed record per place
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            stream.readInt();
            stream.readInt();
            int count = stream.readInt();
            AbstractPlace[] found = new AbstractPlace[count];
            for (int i = 0; i < count; i++) {
                byte recordType = stream.readByte();
                AbstractPlace current;
                if (recordType == 13) {
                    current = new AccountRecord();
                } else if (recordType == 15) {
                    current = new Place();
                } else {
                    current = new MapPlace(recordType);
                }
                current.readFields(stream, false, 1);
                found[i] = current;
            }
            this.items = found;
        } catch (Exception ex) {
            // a malformed reply leaves the places read so far out
        }
        this.pendingRequest = null;
        super.owner.toggleSound(false);
        super.owner.replaceScreen(612, this);
    }

    public final void endOfResponse(Request request) {
        this.pendingRequest = null;
    }

    public final void responseError(Request request, byte code, String text) {
        this.pendingRequest = null;
        if (!MessageDialogs.showDialog(code, request, this)) {
            super.owner.toggleSound(false);
            super.owner.addEntry(null, MessageDialogs.getErrorMessage(code, text), 4);
        }
    }

    public final void requestCancelled() {
        this.pendingRequest = null;
    }

    /** the progress was cancelled: the search is dropped */
    public final void onStateChanged(boolean cancelled) {
        if (this.pendingRequest != null) {
            ((GameController) super.owner).getNetwork().cancelRequest(this.pendingRequest);
            this.pendingRequest = null;
        }
        super.owner.toggleSound(true);
        super.owner.refresh();
    }

    // As the requester of the location picker: one place, the search location.

    public final int getLength() {
        return 1;
    }

    public final int getIndex() {
        return this.errorCode;
    }

    public final int getPosition() {
        return this.errorCode;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getArtist() {
        return null;
    }

    /** the picked place becomes the search location */
    public final void addItem(AbstractPlace place) {
        this.record = place;
        this.presetMode = true;
        super.owner.isLocked(610);
    }

    public final void addItems(AbstractPlace[] places, int count) {
        if (places != null && count > 0) {
            addItem(places[0]);
        }
    }

    /** the picker is closed: this controller no longer asks for a place */
    public final void clear() {
        this.errorCode = 0;
    }

    public final void startPlayback() {
        startLoading();
    }

    public final void stopPlayback() {
        onStateChanged(true);
    }
}
