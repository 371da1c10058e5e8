package unnamed;

import java.util.Vector;

public abstract class ResultListScreen extends PagedMenu {
	private Catalog query;
	private SearchDescriptor resultSource;
	private Vector results;

	public ResultListScreen() {
		this.screenId = 27;
	}

	public final boolean canGoBack() {
		this.query = context.getRouteQuery();
		if(this.query == null) {
			navigator.handleAction(8, false);
			return false;
		} else {
			this.resultSource = this.query.descriptor;
			this.itemCount = this.query.getCount();
			this.total = this.query.getTotal();
			this.results = this.query.pages[this.query.index];
			return true;
		}
	}

	public final void onEnter() {
		int state;
		if((state = context.getMode()) == 0) {
			this.offset = 0;
			this.done = true;
		}

		if(this.done) {
			this.updatePage();
			this.done = false;
		}

	}

	protected final void reload() {
		int index = this.query.index;
		this.showWarning(this.resultSource.getTitle(index));
		int count = this.pageSize;
		if(this.results.size() - this.offset < this.pageSize) {
			count = this.results.size() - this.offset;
		}

		StringBuffer buffer = new StringBuffer(20);

		for(int i = 0; i < count; ++i) {
			SearchArea area = (SearchArea) this.results.elementAt(i + this.offset);
			String imageName = null;
			if(null == null) {
				imageName = this.resultSource.getQuery(index);
			}

			buffer.setLength(0);
			// show "title, subtitle" only when the subtitle adds something
			buffer.append(!area.title.equals(area.subtitle) && area.subtitle != null ? (new StringBuffer()).append(area.title).append(", ").append(area.subtitle).toString() : area.title);
			this.addItem(buffer.toString(), imageName);
		}

	}

	protected abstract void addItem(String text, String imageName);

	protected final boolean handleKey() {
		if(super.handleKey()) {
			return true;
		}
		int itemIndex = this.getItemIndex();
		this.query.selectedIndex = itemIndex;
		this.query.pageData[this.query.index] = null;
		context.setMode(1);
		navigator.handleAction(13, true);
		return true;
	}

	public final boolean needsData() {
		return false;
	}
}
