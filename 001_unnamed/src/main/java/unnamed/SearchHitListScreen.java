/*
 * Fills a search-hit list view through the base class hooks and reports the selection back. Rows
 * that are not last default to the previous command. The last row gets cancel or select depending
 * on the context's previous state, plus next and delete, and flag bits set through setIcon can add
 * edit and details.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class SearchHitListScreen extends HitListScreenBase {
	WidgetModel listener;
	private SearchHitListView list = new SearchHitListView(this, new FormTitle(resources.get((short)131)), Styles.listItemStyle);
	/**
	 * Mask 4 adds the edit command and mask 2 adds details, and both apply only to the last row.
	 */
	private int flags;

	public SearchHitListScreen() {
		list.addCommand(okCommand, false);
		list.addCommand(helpCommand, false);
	}

	public final void onDisplay(Display display) {
		list.setModel(listener);
		list.show(display);
	}

	protected final void addImageRow(String title, Image image, boolean last) {
		LabelItem item = new LabelItem(null, image, null, title, false, Styles.titleStyle);
		if (last) {
			// Previous state 0 makes cancel the default, and any other state makes select the
			// default.
			if (context.getPreviousState() == 0) {
				item.setDefaultCommand(cancelCommand);
				item.addCommand(nextCommand);
			} else {
				item.setDefaultCommand(selectCommand);
				item.addCommand(nextCommand);
			}

			item.addCommand(deleteCommand);
		} else {
			item.setDefaultCommand(previousCommand);
		}

		if ((flags & 4) == 4 && last) {
			item.addCommand(editCommand);
		}

		if ((flags & 2) == 2 && last) {
			item.addCommand(detailsCommand);
		}

		list.appendItem(item);
	}

	protected final void addRow(String title, String subtitle, String text, Image data, boolean last) {
		LabelItem item = new LabelItem(null, data, title, subtitle, text, false, Styles.titleStyle);
		if (last) {
			if (context.getPreviousState() == 0) {
				item.setDefaultCommand(cancelCommand);
				item.addCommand(nextCommand);
			} else {
				item.setDefaultCommand(selectCommand);
				item.addCommand(nextCommand);
			}

			item.addCommand(deleteCommand);
		} else {
			item.setDefaultCommand(previousCommand);
		}

		if ((flags & 4) == 4 && last) {
			item.addCommand(editCommand);
		}

		if ((flags & 2) == 2 && last) {
			item.addCommand(detailsCommand);
		}

		list.appendItem(item);
	}

	/**
	 * A selected index of -1, meaning no selection, is reported as 0.
	 */
	protected final int getCount() {
		int count;
		return (count = list.getSelectedItem()) == -1 ? 0 : count;
	}

	protected final String getLabel() {
		Item item;
		// A selection that is not a LabelItem yields an empty string.
		if ((item = list.getItemAt(getCount())) instanceof LabelItem) {
			LabelItem entry;
			return (entry = (LabelItem)item).text;
		} else {
			return "";
		}
	}

	protected final void refresh() {
		list.reset();
	}

	protected final void showMessage(String message) {
		LabelItem data = new LabelItem(selectCommand, null, null, message, Styles.titleStyle);
		list.appendItem(data);
	}

	protected final void showWarning(String message) {
		list.setHeader(message);
	}

	protected final void setIcon(int selection) {
		flags = selection;
	}

	/**
	 * Section rows are focusable. The first section's index goes into lastSelected if it is still
	 * -1, and every later section overwrites highlightIndex, so highlightIndex ends on the last
	 * section added.
	 */
	protected final void addSection(String title) {
		LabelItem item = new LabelItem(null, null, null, title, Styles.boldMediumStyle);
		item.focusable = true;
		list.appendItem(item);
		if (lastSelected == -1) {
			lastSelected = list.model.getItemCount() - 1;
		} else {
			highlightIndex = list.model.getItemCount() - 1;
		}
	}
}
