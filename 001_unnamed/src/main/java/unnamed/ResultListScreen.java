/*
 * Pages through the result buffer of the context's route query. Each result becomes a text row
 * plus an image name, both passed to the subclass's addItem. canGoBack must succeed before reload
 * or handleKey run, because it loads the query, the counts and the buffer for the current cursor.
 * onEnter rebuilds the page only while done is set.
 */
package unnamed;

import java.util.Vector;

public abstract class ResultListScreen extends PagedMenu {
	private Catalog query;
	private SearchDescriptor resultSource;
	private Vector results;

	public ResultListScreen() {
		this.screenMode = 27;
	}

	/**
	 * Without a route query, this triggers navigator action 8 and returns false.
	 */
	public final boolean canGoBack() {
		this.query = context.getRouteQuery();
		if(this.query == null) {
			navigator.handleAction(8, false);
			return false;
		} else {
			this.resultSource = this.query.layout;
			this.itemCount = this.query.getCount();
			this.total = this.query.getSecondaryCount(this.query.cursor);
			this.results = this.query.secondaryBuffers[this.query.cursor];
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
		int index = this.query.cursor;
		this.showWarning(this.resultSource.getTitle(index));
		int count = this.pageSize;
		// Example: 23 results, offset 20 and page size 10 give 3 rows, the last partial page.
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
			buffer.append(!area.label.equals(area.detail) && area.detail != null ? (new StringBuffer()).append(area.label).append(", ").append(area.detail).toString() : area.label);
			this.addItem(buffer.toString(), imageName);
		}

	}

	protected abstract void addItem(String text, String imageName);

	/**
	 * If the superclass does not consume the key, the row index goes into maxSize and the cursor
	 * into lastIndex. The cursor's slot is then cleared and navigation action 13 runs in mode 1.
	 */
	protected final boolean handleKey() {
		if(super.handleKey()) {
			return true;
		}
		int itemIndex = this.getItemIndex();
		this.query.maxSize = itemIndex;
		this.query.lastIndex = this.query.cursor;
		this.query.clearSlot(this.query.cursor);
		context.setMode(1);
		navigator.handleAction(13, true);
		return true;
	}

	public final boolean needsData() {
		return false;
	}
}
