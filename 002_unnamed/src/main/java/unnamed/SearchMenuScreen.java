/*
 * Builds a four-row search menu over a PoiListScreen session: a text box, a search action row, a
 * status row and a region row, with Search, History and Save commands. init creates the rows, the
 * commands and the inline name list, so it must run before the other methods use panels, menuItems
 * or recentTagList. onShow and reloadView fill the rows from the session's status and origin.
 * refreshSelection and onLayoutChanged decide which row holds focus and whether History is
 * enabled. Focusing a row or choosing a command hands the work to the session, such as starting a
 * search with the text box contents.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** A screen displayed when the user requests a general search for POI's. */
public final class SearchMenuScreen extends ChoiceList {
	// Command indexes.
	private static final byte COMMAND_SEARCH = 0;
	private static final byte COMMAND_HISTORY = 1;
	private static final byte COMMAND_SAVE = 2;

	// The POI navigation controller for this menu.
	private PoiListScreen session;

	/** Initialises a new instance of a SearchMenuScreen. */
	public SearchMenuScreen(int width, BaseItem parent) {
		// The parent must be a PoiListScreen, or the cast on the next line throws
		// ClassCastException.
		super(width, StringTable.getString(165), 2);
		this.session = (PoiListScreen) parent;
		this.paddingMode = 0;
		this.growPercent = 0;
	}

	public void init() {
		super.init();
		this.layoutViewport();

		// Create the in-line list selector
		this.recentTagList = new ItemListScreen(this);
		this.recentTagList.show(this);

		// Create menu elements
		this.panels = new LocationPickerItem[4];
		// Only the text box is an ActionItem; onCommand and onItemFocused cast it back to read its
		// value.
		this.panels[SLOT_SEARCHBOX] = new ActionItem(this, SLOT_SEARCHBOX,
			2);
		this.panels[SLOT_SEARCHBOX].layoutItem(1, 0, 0, 0);
		((ActionItem) this.panels[SLOT_SEARCHBOX]).setLabelChars(
			StringTable.decodeString(203), 0);
		this.panels[SLOT_SEARCHBOX].spaceBefore2 += 7;
		this.panels[SLOT_TOLL] = new LocationPickerItem(this,
			SLOT_TOLL);
		this.panels[SLOT_TOLL].layoutItem(1, 0, 0, 0);
		this.panels[SLOT_TOLL].spaceBefore2 = 7;
		this.panels[SLOT_TOLL].spaceBefore++;  // fudge
		this.panels[SLOT_TOLL].setTextIndex(372, 0, -1);
		// The label column takes two fifths of the width, for example 96 pixels on a
		// 240-pixel-wide screen.
		this.panels[SLOT_TOLL].setLabelLayout(
			(this.width << 1) / 5, -1);
		this.panels[SLOT_PERIPHERAL] = new LocationPickerItem(this,
			SLOT_PERIPHERAL);
		this.panels[SLOT_PERIPHERAL].layoutItem(1, 0, 0, 0);
		this.panels[SLOT_PERIPHERAL].spaceBefore2 = 7;
		this.panels[SLOT_HISTORY] = new LocationPickerItem(this,
			SLOT_HISTORY);
		this.panels[SLOT_HISTORY].layoutItem(1, 0, 0, 0);
		this.addItems(this.panels);

		// Create menu commands.
		this.menuItems = new CommandItem[3];
		this.menuItems[COMMAND_SEARCH] = new CommandItem((short) 372, 9);
		this.menuItems[COMMAND_HISTORY] = new CommandItem((short) 408);
		this.menuItems[COMMAND_SAVE] = new CommandItem((short) 578);
		this.addStandardCommand(6);
		for (int i = 0; i < this.menuItems.length; i++)
			if (this.menuItems[i] != null)
				this.prependItem(this.menuItems[i]);
		this.addStandardCommand(9);
		this.addStandardCommand(8);
		this.addStandardCommand(11);
		this.addStandardCommand(0);
	}

	private void growItems() {
		this.panels[SLOT_TOLL].setImageMirrored(ImageCache.loadImage(
			"/i/general/search.png"), true);

		// Update the peripherals display.
		this.session.refreshLocation();
		LocationPickerItem indicator = this.panels[SLOT_PERIPHERAL];
		Image statusImage = this.session.getStatusIcon();
		String status = this.session.getStatusText();
		indicator.setImageMirrored(statusImage, true);
		indicator.setText(status);

		// Fill in the search region.
		indicator = this.panels[SLOT_HISTORY];
		ResourceNode origin = this.session.getOrigin();
		// A null origin is mapped to icon id -1, so no null node is dereferenced here.
		Image image = this.session.owner.getPalette().getPoiIcon(
			(origin == null ? -1 : origin.nodeId), true);
		indicator.setImageMirrored(image, true);
		indicator.setText(PoiListScreen.getPoiName(this.session.getOrigin()));

		// Refresh the screen.
		this.drawViewport();
	}

	public void refreshSelection() {
		super.refreshSelection();

		// Prepare the selected box.
		LocationPickerItem indicator = this.panels[SLOT_SEARCHBOX];
		indicator.setText(null);
		// The text box gets focus when there is no record and tolls are avoided, or when the
		// record's itemType is 12 or 16 and either checkRecord(false) passes or tolls are avoided.
		// Every other case focuses the status row.
		boolean focusSearch = false;
		AbstractPlace selection = this.session.getRecord();
		if (selection == null) {
			if (AppSettings.tollsAvoided)
				focusSearch = true;
		} else {
			if (selection.itemType == 12 ||
					selection.itemType == 16) {
				if (((GameController) this.session.owner).checkRecord(false))
					focusSearch = true;
				else if (AppSettings.tollsAvoided)
					focusSearch = true;
			}
		}
		if (focusSearch)
			this.selectById(SLOT_SEARCHBOX, false);
		else
			this.selectById(SLOT_PERIPHERAL, false);
		// History is enabled only when the text box was chosen; onLayoutChanged later recomputes
		// this flag from the item that actually has focus.
		this.menuItems[COMMAND_HISTORY].enabled = focusSearch;
	}

	public void onPause() {
		this.session.routeMode = false;
		super.onPause();
	}

	protected void onShow() {
		// Update the peripherals listing.
		this.session.refreshLocation();
		this.growItems();
	}

	public void onCommand(CommandItem command) {
		if (command == this.menuItems[COMMAND_SEARCH]) {
			// Start the search with the entered text.
			this.session.setLabel(
				((ActionItem) this.panels[SLOT_SEARCHBOX]).value);
			this.session.startLoading();

		} else if (command == this.menuItems[COMMAND_HISTORY]) {
			ItemListScreen.loadNames(this.recentTagList);

		} else if (command == this.menuItems[COMMAND_SAVE]) {
			this.controller.setCursor(610, 0);

		} else
			super.onCommand(command);
	}

	public void onLayoutChanged() {
		boolean actionEnabled = false;
		Element selection = this.getFocusItem();
		if (selection != null && selection.zOrder == SLOT_SEARCHBOX)
			actionEnabled = true;
		this.menuItems[COMMAND_HISTORY].enabled = actionEnabled;
		super.refresh();
	}

	protected void onItemFocused(Element item) {
		switch (item.zOrder) {
			// Does nothing when the profile has no root; otherwise it resets the session cursor to
			// 0 and pushes the session's screen.
			case SLOT_HISTORY: {
				// Reset the origin to the profile's root node.
				ResourceNode root = DataManager.getInstance()
					.getProfile().getRoot();
				if (root != null) {
					this.session.selectedPoi = root;
					this.session.cursor = 0;
					this.session.owner.pushScreen(this.session.screen);
				}
				break;
			}
			case SLOT_PERIPHERAL:
				this.session.errorCode = 6;
				this.session.returnToMenu();
				break;
			case SLOT_SEARCHBOX:
				ItemListScreen.loadNames(this.recentTagList);
				break;
			// Runs the same two steps as the Search command.
			case SLOT_TOLL:
				// Start the search with the entered text.
				this.session.setLabel(
					((ActionItem) this.panels[SLOT_SEARCHBOX]).value);
				this.session.startLoading();
				break;
			default:
				break;
		}
	}

	public void checkStateChange() {
		this.session.refreshLocation();

		// Reload the location string.
		boolean refresh = false;
		if (this.session.getRecord() != null &&
			this.session.getRecord().itemType == 12) {
			// See if information changed.
			PoiListScreen cast = this.session;
			// The status row is redrawn only when the location count moves. For example, requestId
			// 3 and count 4 stores 4 and redraws; the next call sees 4 equal to 4 and skips the
			// redraw.
			if (cast.requestId != cast.location.count) {
				cast.requestId = cast.location.count;
				refresh = true;
			}
		}
		if (refresh) {
			LocationPickerItem peripheral =
				this.panels[SLOT_PERIPHERAL];
			peripheral.setImageMirrored(this.session.getStatusIcon(), true);
			peripheral.setText(this.session.getStatusText());
			this.drawViewport();
		}
	}

	public void reloadView() {
		this.growItems();
		this.drawViewport();
	}

	// Variables which can only be set after init() has run

	// Displayed items.
	LocationPickerItem [] panels;
	/**
	 * Indexed by the COMMAND_ constants; null until init runs, so onCommand, onLayoutChanged and
	 * refreshSelection must not be called earlier.
	 */
	private CommandItem [] menuItems;

	// The horizontal picker.
	private ItemListScreen recentTagList;

	// Menu modes.
	private static final byte SLOT_HISTORY = 0;
	/**
	 * Focus handlers match an item's zOrder against these values, and selectById takes them too.
	 */
	private static final byte SLOT_PERIPHERAL = 1;
	private static final byte SLOT_SEARCHBOX = 2;
	private static final byte SLOT_TOLL = 3;
}
