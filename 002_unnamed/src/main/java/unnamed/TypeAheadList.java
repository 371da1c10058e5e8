/*
 * Choice list over an AddressEntryScreen's labels and icons, with type-ahead filtering. Items are
 * rebuilt when the model's selected index or label array differs from the last build. A type-0
 * pick writes its index back to the model and closes, while a type-1 pick asks PlacePicker to
 * switch to that label and then reloads. Typed keys mark items by their first character.
 */
package unnamed;

final class TypeAheadList extends ChoiceList {
	private AddressEntryScreen source;
	private String[] labels;
	private final AddressEntryScreen model;
	private int lastKey;
	private char typedChar;
	private int lastIndex;
	private int matchIndex;
	private Element activeEntry;
	private Element[] entries;
	private boolean noMatch;

	private TypeAheadList(AddressEntryScreen model, String s, byte b) {
		super(2001, s, 1);
		this.model = model;
		this.lastIndex = -1;
		this.addCommand(12);
	}

	void bindModel(AddressEntryScreen source) {
		super.onShow();
		super.layoutViewport();
		super.setCaptionId(292);
		this.paddingMode = 3;
		this.source = source;
		this.addCommand(5);
	}

	/**
	 * A null label turns every entry before it into a type-1 entry whose text comes from string
	 * 231 with that label. lastIndex and labels then record what this build reflects, for the
	 * check in onShow.
	 */
	private void growItems() {
		super.clearItems();
		this.entries = new Element[this.model.labels.length];

		for (int i = 0; i < this.model.labels.length; ++i) {
			Element entry = new Element(this, i);
			if (this.model.labels[i] == null) {
				for (int j = 0; j < i; ++j) {
					char[] text = StringTable.getStringIfPresent(231,
							"<region>", this.model.labels[j]);
					this.entries[j].setTextChars(text, 2, -1);
					this.entries[j].type = 1;
				}
			} else {
				entry.spaceBefore += 6;
				entry.setImageAndText(this.model.icons[i], this.model.labels[i], 0);
			}

			this.entries[i] = entry;
		}

		super.addItems(this.entries);
		this.activeEntry = this.model.selectedIndex >= 0 ? this.entries[this.model.selectedIndex] : null;
		this.lastIndex = this.model.selectedIndex;
		this.labels = this.model.labels;
	}

	public final void onShow() {
		this.noMatch = false;
		this.lastKey = 0;
		this.matchIndex = -1;
		this.typedChar = 0;
		if (this.lastIndex != this.model.selectedIndex || this.labels != this.model.labels) {
			this.growItems();
		} else {
			for (int i = 0; i < this.entries.length; ++i) {
				this.setItemSelected(i, true);
			}

			this.clearFocus(false);
		}

		this.setFocus(this.activeEntry, false);
	}

	/**
	 * For type 1 the list stays open, and it is rebuilt only when setGroup returns true, taking
	 * the new selection, labels and icons.
	 */
	protected final void onItemFocused(Element item) {
		if (item.type == 0) {
			this.activeEntry = item;
			String name = this.model.labels[item.index];
			this.model.selectedIndex = item.index;
			PlacePicker.selectEntry(name);
			if (item.index == 0) {
				this.selectById(1, false);
			}

			super.onBack();
		} else {
			if (PlacePicker.setGroup(this.model.labels[item.index])) {
				this.model.selectedIndex = PlacePicker.getSelectedIndex();
				this.model.labels = PlacePicker.getEntryNames();
				this.model.icons = PlacePicker.getEntryIcons();
				this.growItems();
				this.clearFocus(true);
			}

			this.setFocus(this.activeEntry, false);
		}

	}

	/**
	 * Key 2 is ignored. Bits 16 to 23 of d pick the action and the low 16 bits the key. Pressing
	 * the same key again advances matchIndex, and a 0 from classifyChar is retried with the next
	 * index. A result above space filters the list; anything else closes it via onBack.
	 */
	protected final void handleKey(int key, int d) {
		keyRepeater.cancel();
		if (key != 2) {
			int code = d & 16711680;
			int keyCode = d & '\uffff';
			if (code != 5242880) {
				if (keyCode != this.lastKey) {
					this.matchIndex = -1;
				}

				this.lastKey = keyCode;
				if ((code = UiUtils.classifyChar(this.lastKey, 0, ++this.matchIndex, true)) == 0) {
					code = UiUtils.classifyChar(this.lastKey, 0, ++this.matchIndex, true);
				}

				this.typedChar = (char) code;
				if (this.typedChar > 32) {
					this.noMatch = false;
					this.setLabel(2, String.valueOf(this.typedChar));

					for (int i = 0; i < this.model.labels.length; ++i) {
						char first = this.model.labels[i] == null ? 0 : this.model.labels[i].charAt(0);
						if (UiUtils.charsEqual(this.typedChar, first)) {
							this.setItemSelected(i, true);
						} else {
							this.setItemSelected(i, false);
							// Any label that does not match sets noMatch, so the next back clears
							// the filter instead of closing the list.
							this.noMatch = true;
						}
					}

					this.clearFocus(true);
					return;
				}
			}

			this.onBack();
		}
	}

	protected final void onBack() {
		if (this.noMatch) {
			this.noMatch = false;
			this.matchIndex = -1;
			this.setLabel(0, (String) null);
			this.onShow();
			this.repaint();
		} else {
			super.onBack();
		}

	}

	TypeAheadList(AddressEntryScreen menu, String s) {
		this(menu, s, (byte) 0);
	}
}
