package unnamed;

/**
 * POI search results (pane 612) of the POI search controller (PoiListScreen, 610): one row per
 * place found, with its icon and label. Choosing a row hands its index back to the controller,
 * which opens that place. The controller supplies the places through getItems() (null or empty
 * while there are none) and takes the choice through selectItem(index).
 */
public final class ListDetailScreen extends ChoiceList {
	private PoiListScreen model;

	public ListDetailScreen(int id, BaseItem model) {
		super(id, StringTable.getString(165), 1);
		this.model = (PoiListScreen) model;
	}

	public final void init() {
		super.init();
		super.layoutViewport();
	}

	// The controller replaces this pane each time a search answers, so the rows are rebuilt on
	// every showing.
	protected final void onShow() {
		super.onShow();
		loadItems();
	}

	private void loadItems() {
		clearItems();
		AbstractPlace[] places = this.model.getItems();
		if (places == null || places.length == 0) {
			return;
		}
		// Each row's id is the place's position in the array, which is what selectItem receives.
		Element[] rows = new Element[places.length];
		for (int i = 0; i < places.length; i++) {
			rows[i] = new Element(this, i, places[i].getImage(true), places[i].getLabel(false), 0);
		}
		addItems(rows);
		clearFocus(false);
		selectById(0, true);
	}

	public final void onCommand(CommandItem item) {
		Element focused;
		if (item == null && (focused = getFocusItem()) != null) {
			this.model.selectItem(focused.zOrder);
		} else {
			super.onCommand(item);
		}
	}

	protected final void onItemFocused(Element item) {
		this.model.selectItem(item.zOrder);
	}
}
