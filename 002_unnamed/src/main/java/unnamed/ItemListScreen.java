/*
 * Shows the recent tags from HistoryStore as a chooser list. When onItemFocused fires for an
 * entry, it writes that tag into the third panel of the SearchMenuScreen passed to show, then goes
 * back.
 */
package unnamed;

final class ItemListScreen extends ChoiceList
{
	private String[] names;
	private SearchMenuScreen target;
	private final SearchMenuScreen owner;

	private ItemListScreen(SearchMenuScreen self, byte unused)
	{
		super(2001, null, 1);
		owner = self;
	}

	ItemListScreen(SearchMenuScreen self)
	{
		this(self, (byte) 0);
	}

	protected final void dispose()
	{
		super.clearItems();
		super.dispose();
	}

	void show(SearchMenuScreen parent)
	{
		super.init();
		super.layoutViewport();
		super.setCaptionId(292);
		target = parent;
		addStandardCommand(5);
	}

	protected final void onItemFocused(Element item)
	{
		// Each element's zOrder is the array index given in loadNames, so it maps straight back
		// into names.
		String selected = names[item.zOrder];
		SearchMenuScreen screen = target;
		String value = selected;
		screen.panels[2].setValue(value);
		super.onBack();
	}

	/**
	 * The screen is pushed even when getRecentTags returns null, in which case the list stays
	 * empty.
	 */
	static void loadNames(ItemListScreen self)
	{
		self.names = HistoryStore.getRecentTags();
		self.setTitle(StringTable.getString(177), -1);
		if (self.names != null)
		{
			Element[] items = new Element[self.names.length];
			for (int i = 0; i < self.names.length; i++)
			{
				String entry = self.names[i];
				Element element = new Element(self, i, null, entry, 1);
				items[i] = element;
			}
			self.addItems(items);
		}
		self.controller.pushScreen(self);
	}
}
