/*
 * Drives the saved-locations screen: onTick resets the selection and the store, and opening,
 * creating or picking an entry sets currentItem and selectedIndex before moving to screen 651.
 * Deleting takes two steps: confirmDelete sets mode to 2 and shows a dialog, then onStart sends a
 * NavStack request through the route-loader screen. onResponse applies the server's answer to
 * LocationStore and returns to the screen held in returnCode. Without a route loader the entry is
 * removed only locally. requestPending, set by onStateChanged, makes the next addItem build a new
 * entry from a picked place instead of going back to screen 650.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Screen for managing saved locations: opening, adding, deleting
 * and navigating to them.
 */
public final class AddressBookController extends BaseItem implements StateListener, Refreshable, TextListener, PlaceRequester, ListSyncListener
{
	/**
	 * Screen id passed to owner.isSelected when a flow finishes; onTick sets it from the inherited
	 * level, and createLocation sets it from its returnTo argument.
	 */
	public int returnCode;
	public boolean loading;
	public Screen display;
	public int mode;
	/**
	 * Compared with 99 by isFull to decide whether another location may be added.
	 */
	public int retryCount;
	/**
	 * Set by onStateChanged and consumed by the next addItem, which then builds a new entry
	 * instead of returning to screen 650.
	 */
	public boolean requestPending;
	public AddressBookEntry currentItem;
	/**
	 * Index of currentItem in LocationStore, or -1 while the item is new or just removed; onStart
	 * and setDestination read the store at this index.
	 */
	public int selectedIndex;
	public PlaceRequester listener;
	/**
	 * Route-loader screen 652, fetched once in onTick; when present, deletes go to the server
	 * through it.
	 */
	public BaseItem subScreen = null;
	public String[] labels;
	public Image[] icons;

	public AddressBookController(int screenId, AppController controller)
	{
		super(screenId, controller);
	}

	public final void onTick()
	{
		requestPending = false;
		selectedIndex = 0;
		loading = true;
		LocationStore.reset();
		returnCode = super.level;

		// Create the route-loader screen once and keep it
		if(subScreen == null) {
			subScreen = (PoiRouteLoader)((GameController)super.owner)
					.getGameScreen(652);
		}
	}

	/** @param itemType -1 = keep the current item, &gt;= 0 = specific index */
	public final void confirmDelete(int itemType)
	{
		// A negative index keeps the previously chosen currentItem and selectedIndex, as
		// stopPlayback does by passing -1.
		if(itemType >= 0) {
			currentItem = LocationStore.get(itemType);
			selectedIndex = itemType;
		}
		// mode selects what onStart does after the confirm dialog: 1 reopens page 2 for the
		// selected item, and 2 deletes it.
		mode = 2;
		// String 63 names the location by putting currentItem.toString() in place of its
		// <LOCATION> placeholder.
		String bodyText = StringTable.getStringReplacedWith(63, "<LOCATION>", currentItem.toString());
		super.owner.showDialog(bodyText, this);
	}

	public final void openLocation(int index)
	{
		if(index >= 0) {
			selectedIndex = index;
			currentItem = LocationStore.get(index);
		}
		super.owner.replaceScreen(651, this);
	}

	public final void createLocation(AbstractPlace place, int returnTo, String notes, String author, String timestamp)
	{
		// isFull both checks and shows the alert, so when 99 or more records exist nothing else
		// happens here.
		if(!isFull()) {
			// A place of type -1 only shows string 75 for 5000 and creates no entry.
			if(place.itemType == -1) {
				((GameController)super.owner)
					.addEntryAt(null, StringTable.getString(75),
						4, 5000);
			} else {
				returnCode = returnTo;
				// -1 marks the entry as not yet in LocationStore; updateSelection finds its index
				// once it is stored.
				selectedIndex = -1;
				currentItem = new AddressBookEntry();
				currentItem.clear();
				currentItem.state = place;
				// The notes argument becomes the title, and the timestamp argument becomes the
				// notes field.
				currentItem.title = notes;
				currentItem.notes = timestamp;
				currentItem.author = author;
				((GameController)super.owner)
					.replaceScreen(651, this);
			}
		}
	}

	/**
	 * Shows the alert as a side effect whenever the record count (retryCount) is 99 or more.
	 */
	public final boolean isFull()
	{
		boolean full = false;
		if(retryCount >= 99) {
			super.owner.addEntry(null, StringTable.getString(76), 4);
			full = true;
		}
		return full;
	}

	public final void onStart()
	{
		switch(mode) {
			case 1:
				currentItem = LocationStore.get(selectedIndex);
				super.owner.hasItem(2);
				return;
			case 2:
				if(subScreen != null) {
					// Builds a request for one id: removeFlag 1 with updateFlag 0 and itemCount 0
					// makes onResponse take the discardSelection branch.
					NavStack action = new NavStack();
					action.reset();
					action.idCount = 1;
					action.requestIds[0] = LocationStore.get(selectedIndex)
						.id;
					action.removeFlag = 1;
					action.updateFlag = 0;
					action.itemCount = 0;
					((PoiRouteLoader)subScreen)
						.start(action, this, true);
				} else {
					// With no route loader the entry is removed from the local store straight
					// away.
					discardSelection();
				}
				return;
			default:
				return;
		}
	}

	private void discardSelection()
	{
		// selectedIndex must still point at the entry here; afterwards -1 marks that nothing is
		// selected.
		LocationStore.remove(selectedIndex);
		selectedIndex = -1;
		super.owner.isSelected(returnCode);
	}

	public final void updateSelection(boolean fromEditScreen)
	{
		// Looks currentItem up in the store, so a newly added entry gets its real index.
		selectedIndex = LocationStore.indexOf(currentItem);
		if(fromEditScreen) {
			super.owner.isSelected(returnCode);
		}
	}

	public final void onStop()
	{
		super.owner.hasItem(1);
	}

	public final int getIndex()
	{
		return 4;
	}

	public final String getTitle()
	{
		return StringTable.getString(238);
	}

	public final int getPosition()
	{
		// Delegates to listener when one is set, else answers 4.
		return listener == null ? 4 : listener.getPosition();
	}

	public final int getLength()
	{
		return 0;
	}

	public final void addItem(AbstractPlace place)
	{
		// Without a pending request from onStateChanged, the call only returns to screen 650.
		if(requestPending) {
			requestPending = false;
			currentItem = new AddressBookEntry();
			currentItem.state = place;
			// Type 13 takes its name and phone from an account record and type 15 from a place;
			// types 12 and 11 start a session with this as the callback and return early.
			if(place.itemType == 13) {
				AccountRecord named = (AccountRecord)place;
				currentItem.title = named.displayName;
				currentItem.notes = named.phone;
			} else if(place.itemType == 12 || place.itemType == 11) {
				super.owner.fetch(this, StringTable.getString(131));
				((GameController)super.owner).startSession(place.itemRank, place.itemValue, this);
				return;
			}
			if(place.itemType == 15) {
				Place labeled = (Place)place;
				currentItem.title = labeled.name;
				currentItem.notes = labeled.phoneNumber;
			}
			super.owner.isLocked(650);
			super.owner.replaceScreen(651, this);
		} else {
			super.owner.isSelected(650);
		}
	}

	public final void addItems(AbstractPlace[] places, int count)
	{
		// No-op
	}

	public final void startPlayback()
	{
		super.owner.isLocked(650);
		openLocation(-1);
	}

	public final void clear()
	{
		// No-op
	}

	public final void stopPlayback()
	{
		super.owner.isLocked(650);
		confirmDelete(-1);
	}

	/** @param itemType &gt;= 0 a specific location item */
	public final void setDestination(int itemType)
	{
		if(itemType >= 0) {
			selectedIndex = itemType;
		}
		// With a negative itemType the previous selectedIndex must still be a valid store index.
		AbstractPlace place = LocationStore.get(selectedIndex).state;
		PlacePicker.reselectItem(place);
		((GameController)super.owner).navigateTo(place);
	}

	public final void onError(String bodyText)
	{
		// Clears the selection and shows the error text for 3000.
		selectedIndex = -1;
		super.owner.addEntryAt(null, bodyText, 4, 3000);
	}

	public final void onResponse(Request action)
	{
		// Type 16 answers a NavStack request: removeFlag 1 deletes, updateFlag 1 re-indexes, and
		// otherwise each returned entry gets its id and is indexed before returning to returnCode.
		if(action.getType() == 16) {
			if(((NavStack)action).removeFlag == 1) {
				discardSelection();
			} else if(((NavStack)action).updateFlag == 1) {
				updateSelection(true);
			} else if(((NavStack)action).itemCount >= 1) {
				// itemCount is a byte, so at most 127 entries are read and a negative count reads
				// none.
				byte itemCount = ((NavStack)action).itemCount;
				for(int i = 0; i < itemCount; i++) {
					currentItem = ((NavStack)action)
						.items[i];
					currentItem.id = ((NavStack)action)
						.ids[i];
					updateSelection(false);
				}
				super.owner.isSelected(returnCode);
			}
		} else if(action.getType() == 15) {
			// Type 15 is a ListResponse; only slots of type 1 are used, taking the store revision
			// from slotOffsets and the number of entries to add from slotSizes.
			int length = ((ListResponse)action).slotTypes.length;
			for(int index = 0; index < length; index++) {
				if(((ListResponse)action).slotTypes[index] == 1) {
					LocationStore.revision = ((ListResponse)action)
							.slotOffsets[index];
					int recordCount = ((ListResponse)action).slotSizes[index];
					for(int i = 0; i < recordCount; i++) {
						LocationStore.add(((ListResponse)action).entries[i]);
					}
					int itemTotal = 0;
					// A null pendingEntries array counts as zero, and null elements inside it are
					// skipped.
					if(((ListResponse)action).pendingEntries != null) {
						itemTotal = ((ListResponse)action).pendingEntries.length;
					}
					for(int i = 0; i < itemTotal; i++) {
						currentItem = ((ListResponse)action)
							.pendingEntries[i];
						if(currentItem != null) {
							updateSelection(false);
						}
					}
				}
			}
		}
		// While the route loader is busy, any response also returns control to returnCode.
		if(subScreen != null && ((PoiRouteLoader)subScreen).busy) {
			super.owner.isSelected(returnCode);
		}
	}

	public final String getArtist()
	{
		return null;
	}

	public final void onResult(AbstractPlace place)
	{
		// currentItem must already exist; only its place is replaced before reopening screen 651.
		currentItem.state = place;
		super.owner.toggleSound(false);
		super.owner.isLocked(650);
		super.owner.replaceScreen(651, this);
	}

	public final void onResult(String bodyText)
	{
		super.owner.isLocked(650);
		super.owner.replaceScreen(651, this);
	}

	public final void onStateChanged(boolean loadedOk)
	{
		// Arms the next addItem to create an entry, cancels the outstanding request and refreshes
		// the owner.
		requestPending = true;
		((GameController)super.owner).cancelRequest();
		super.owner.hasItem(1);
		super.owner.refresh();
	}
}
