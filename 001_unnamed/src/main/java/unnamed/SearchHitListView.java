package unnamed;

import javax.microedition.lcdui.Display;

final class SearchHitListView extends SeparatorRenderer {

	public SearchHitListView(SearchHitListScreen paramMenuScreen3,
			FormTitle paramTitle, WidgetModel paramWidgetModel) {
		super(paramTitle, paramWidgetModel);

		paramMenuScreen3.listener = paramWidgetModel;
	}

	/** Draws the rows in the given style (the one the list was made with). */
	public final void setModel(WidgetModel model) {
		setCallback(model);
	}

	public final void show(Display display) {
		setDisplay(display);
	}

	/** Index of the focused row, -1 when none. */
	public final int getSelectedItem() {
		return getCurrentIndex();
	}

	public final Item getItemAt(int index) {
		return getItem(index);
	}

	/** Removes every row. */
	public final void reset() {
		clear();
	}

	/** Shows the text above the rows (the title of the hit list's slot). */
	public final void setHeader(String text) {
		setAlertText(text);
	}
}
