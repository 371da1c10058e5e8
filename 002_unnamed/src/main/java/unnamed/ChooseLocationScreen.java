/*
 * Builds the destination menu: init creates nine LocationPickerItems, item 0 for the current
 * navigation target and items 1 to 8 from matching entries of iconPaths and iconIds, then appends
 * them in a fixed order. onShow asks the PlacePicker data source which entries to enable and what
 * labels to show. onItemFocused sends each item's zOrder to one data-source action.
 * refreshSelection sets a flag so the next onShow moves the selection back to the top.
 */
package unnamed;

/**
 * Main menu listing the ways to choose a destination.
 */
public final class ChooseLocationScreen extends ChoiceList
{
	/**
	 * Kept in step with iconIds; entry i belongs to menu item i + 1.
	 */
	private static final String[] iconPaths = new String[] {
		"/i/general/near_me.png",
		"/i/general/address.png",
		"/i/general/poi.png",
		"/i/general/recent_locations.png",
		"/i/general/address_book.png",
		"/i/general/inbox.png",
		"/i/general/contacts.png",
		"/i/general/call_in_address.png",
	};

	/**
	 * Passed with the matching icon path as the text index to setImageAndTextIndex.
	 */
	private static int[] iconIds = new int[] {
		514,
		481,
		482,
		483,
		474,
		513,
		475,
		536,
	};

	private PlacePicker dataSource;
	private LocationPickerItem[] menuItems;
	private boolean refreshPending;

	public ChooseLocationScreen(int screenId, BaseItem screenSet)
	{
		super(screenId, ServerConfig.appName, 2);
		dataSource = (PlacePicker)screenSet;
		// iconIds is static, so index 2 is written back to 482 on every construction.
		iconIds[2] = 482;
	}

	public final void init()
	{
		super.init();
		super.layoutViewport();

		paddingMode = 0;
		growPercent = 0;
		// Slot 0 holds the current navigation entry and slots 1 to 8 the menu options.
		menuItems = new LocationPickerItem[9];

		// Current navigation item
		LocationPickerItem currentNavItem = new LocationPickerItem(this, 0);
		currentNavItem.setFlag(16, true);
		currentNavItem.setFlag(15, true);
		currentNavItem.setFlag(8, true);
		currentNavItem.setFlag(4, true);
		menuItems[0] = currentNavItem;

		for(int i = 0; i < 8; i++) {
			LocationPickerItem item = new LocationPickerItem(this, i + 1);
			item.layoutItem(1, 0, 0, 0);
			item.setImageAndTextIndex(ImageCache.loadImage(iconPaths[i]), iconIds[i], 0);
			menuItems[i + 1] = item;
		}

		// Item 8 goes first, then items 0 to 5; item 6 is added only when contacts are enabled,
		// and item 7 is created but not appended here.
		appendItem(menuItems[8]);
		appendItem(menuItems[0]);
		appendItem(menuItems[1]);
		appendItem(menuItems[2]);

		menuItems[3].setText(StringTable.getString(531));
		appendItem(menuItems[3]);

		appendItem(menuItems[4]);
		appendItem(menuItems[5]);
		if(Colors.contactsEnabled) {
			appendItem(menuItems[6]);
		}

		// The canvas's standard commands 12 (back) and 5.
		addStandardCommand(12);
		addStandardCommand(5);
	}

	public final void refreshSelection()
	{
		super.refreshSelection();
		refreshPending = true;
	}

	public final void onShow()
	{
		// Restores the scroll position from the data source before the per-item state is applied.
		onScrolled(dataSource.getSelectedIndex(), -1);
		menuItems[1].setText(dataSource.getActionLabel());
		setItemSelected(2, dataSource.isEditable());
		setItemSelected(3, dataSource.needsPrompt());
		setItemSelected(1, dataSource.canSkip());
		setItemSelected(4, dataSource.allowsDelete());
		setItemSelected(5, dataSource.canNavigate());
		setItemSelected(6, dataSource.allowsShare());
		// Item 7 is always turned off.
		setItemSelected(7, false);
		setItemSelected(8, dataSource.isSpecialType());

		String currentName = dataSource.getCurrentName();
		// With no current name, item 0 is deselected instead of relabeled.
		if(currentName != null) {
			LocationPickerItem currentItem = (LocationPickerItem)findItemById(0);
			currentItem.setText(currentName);
			currentItem.setFlag(4, false);
		} else {
			setItemSelected(0, false);
		}

		if(refreshPending) {
			// Selects item 0, then the item whose id equals item 0's zOrder, unless server
			// parameter 20 is set.
			selectById(0, false);
			Element firstItem;
			if((firstItem = findItemById(menuItems[0].zOrder)) != null
				&& !ServerConfig.hasServerParam((short)20)) {
				selectById(firstItem.zOrder, false);
			}
			refreshPending = false;
		}
	}

	public final void dispose()
	{
		super.dispose();
		// The data source is popped after the list itself is disposed.
		dataSource.pop();
	}

	protected final void onItemFocused(Element item)
	{
		// Every focus clears loading, and only recent locations sets it again.
		dataSource.loading = false;
		// Cases 1 to 6 each call one data-source action; case 4 alone sets loading again before
		// loadItems.
		switch(item.zOrder) {
			case 1:
				dataSource.performNext();
				return;
			case 2:
				dataSource.prepareItem();
				return;
			case 3:
				dataSource.openMain();
				return;
			case 4:
				dataSource.loading = true;
				dataSource.loadItems();
				return;
			case 5:
				dataSource.submitTop();
				return;
			case 6:
				dataSource.commitTop();
				return;
			case 7:
				return;
			case 8:
				// When server parameter 20 is present, its value is the number offered in the call form.
				if(ServerConfig.hasServerParam((short)20)) {
					GameController controller = (GameController)super.controller;
					controller.setPhoneText(ServerConfig.getServerParam((short)20));
				}
				// fall through to default
			default:
				return;
		}
	}

	public final void onCommand(CommandItem item)
	{
		// A null command moves the cursor to 600 instead of going to the parent handler.
		if(item == null) {
			controller.setCursor(600, 0);
		} else {
			super.onCommand(item);
		}
	}

	public final void onHide()
	{
		// disposeTop runs before the parent hides the list.
		dataSource.disposeTop();
		super.onHide();
	}
}
