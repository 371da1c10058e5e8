/*
 * Edits the title, author and notes of the owning AddressBookController's current entry through
 * three text fields. init builds the fields and a save command, and refreshSelection copies the
 * entry's values into them. Saving writes the field values back and persists the entry through
 * LocationStore.update. It then either refreshes the controller's selection or hands the entry,
 * packed into a NavStack, to the controller's PoiRouteLoader sub-screen. commit only compares the
 * field texts with the entry and chooses between switching the owner's view and showing a dialog.
 */
package unnamed;

public final class EditContactForm extends ChoiceList {
	private AddressBookController model;

	private LocationPickerItem[] items;

	private String[] values;

	private CommandItem saveCommand;

	public EditContactForm(int id, BaseItem owner) {
		super(id, StringTable.getString(170), 2);
		// The owner must be an AddressBookController, since the cast throws ClassCastException for
		// any other BaseItem.
		model = (AddressBookController) owner;

		super.horizontal = false;
	}

	public final void init() {
		super.init();
		super.layoutViewport();
		LocationPickerItem f;
		// Slots 0, 1 and 2 of items and values line up with title, author and notes in
		// refreshSelection and in the save handler.
		items = new LocationPickerItem[3];
		values = new String[3];

		f = new ActionItem(this, 0, -1);
		f.layoutItem(1, 2, 1, 0);
		f.setLabelChars(StringTable.decodeString(204), 0);
		items[0] = f;

		f = new ActionItem(this, 1, -1);
		f.layoutItem(1, 2, 1, 0);
		f.setLabelChars(StringTable.decodeString(206), 0);
		items[1] = f;

		ActionItem phoneField = new ActionItem(this, 2, -1);
		phoneField.layoutItem(1, 2, 1, 0);
		phoneField.inputType = 12;
		phoneField.setLabelChars(StringTable.decodeString(207), 0);
		phoneField.spaceBefore2 += 6;
		items[2] = phoneField;

		// The save command is prepended after the fields are appended, so it comes before them in
		// the list.
		for (int i = 0; i < 3; ++i) {
			if (items[i] != null) {
				super.appendItem(items[i]);
			}
		}

		saveCommand = new CommandItem((short) 359);
		super.prependItem(saveCommand);

		super.addCommand(9);
		super.addCommand(8);
		super.addCommand(5);
	}

	public final void refreshSelection() {
		super.refreshSelection();
		AddressBookController screen = model;
		AddressBookEntry currentItem = screen.currentItem;
		String string;

		// The chained assignments leave `string` holding the notes, so only the notes pass through
		// stripNonNumeric, and the result replaces the raw notes in slot 2.
		this.values[0] = (string = currentItem.title);
		this.values[1] = (string = currentItem.author);
		this.values[2] = (string = currentItem.notes);

		String digits;
		digits = UiUtils.stripNonNumeric(string);

		this.values[2] = digits;
		// Focus moves to the first field before the values are pushed into the fields.
		super.focusById(0, true);
		for (int i = 0; i < this.values.length; i++) {
			if (this.items[i] != null)
			{
				this.items[i].setValue(this.values[i]);
			}
		}
	}

	protected final void commit() {
		AddressBookController screen = model;

		String text0;
		String text1;
		String text2;

		text0 = this.items[0].getText();
		text1 = this.items[1].getText();
		text2 = this.items[2].getText();

		// All three texts must equal the stored ones for the form to switch the owner to view 1
		// without prompting. Any difference sets mode 1 and shows a dialog with the controller as
		// its target.
		if (screen.currentItem.title.equals(text0) && screen.currentItem.author.equals(text1) && screen.currentItem.notes.equals(text2)) {
			screen.owner.switchTo(1);
		} else {
			screen.mode = 1;
			screen.owner.showDialog(StringTable.getString(64), screen);
		}
	}

	public final void onCommand(CommandItem command) {
		if (command == null) {
			super.controller.setCursor(651, 0);
		} else if (command == this.saveCommand) {
			String sourceText = ((ActionItem) this.items[0]).value;

			// A non-null title is always trimmed. If it is still over 50 characters, it keeps its
			// first 47 and gains "...", so a 60-character title becomes exactly 50 characters.
			if (sourceText != null && (sourceText = sourceText.trim()).length() > 50) {
				String str;

				sourceText = new StringBuffer().append(str = sourceText.substring(0, 47)).append("...")
						.toString();
			}

			this.values[0] = sourceText;
			this.values[1] = ((ActionItem) this.items[1]).value;
			this.values[2] = ((ActionItem) this.items[2]).value;

			AddressBookController screen = model;

			String text0, text1, text2;
			text0 = values[0];
			text1 = values[1];
			text2 = values[2];
			String text;
			String author;
			String notes;

			// A null field value is stored as an empty string, so the equals checks in commit
			// never run on a null entry field.
			text = text0 != null ? text0 : "";

			author = text1 != null ? text1 : "";

			notes = text2 != null ? text2 : "";

			screen.currentItem.title = text;
			screen.currentItem.author = author;
			screen.currentItem.notes = notes;

			// The entry is persisted before its notes are mirrored into the typed state object
			// below.
			LocationStore.update(screen.currentItem);

			// Only state types 13 and 15 receive the notes as a phone value. Other types are left
			// unchanged.
			if (screen.currentItem.state.itemType == 13) {
				((AccountRecord) screen.currentItem.state).phone = screen.currentItem.notes;
			} else if (screen.currentItem.state.itemType == 15) {
				((Place) screen.currentItem.state).phoneNumber = screen.currentItem.notes;
			}

			// With no sub-screen, the edit is applied by refreshing the selection. Otherwise a
			// one-entry NavStack is started on the PoiRouteLoader.
			if (screen.subScreen == null)
				screen.updateSelection(true);
			else {
				NavStack navigationStack;
				navigationStack = new NavStack();
				// reset runs first, so the flags and counts set below are the only ones that
				// survive.
				navigationStack.reset();
				navigationStack.idCount = 1;

				// An item with no server id yet (AddressBookController.onResponse sets it) is added;
				// otherwise it goes on the update list with count 1.
				if (screen.currentItem.id <= 0L) {
					navigationStack.items[0] = screen.currentItem;

					navigationStack.removeFlag = 0;

					navigationStack.updateFlag = 0;

					navigationStack.itemCount = 1;
				} else {
					navigationStack.backItems[0] = screen.currentItem;
					navigationStack.removeFlag = 0;

					navigationStack.updateFlag = 1;

					navigationStack.itemCount = 0;
				}

				((PoiRouteLoader) screen.subScreen).start(navigationStack, screen, true);
			}
		} else {
			super.onCommand(command);
		}
	}
}
