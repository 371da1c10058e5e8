package unnamed;

/**
 * Form with an edit row and a location picker; confirming either sends the edit value to the
 * owning widget.
 */
public final class CallNumberForm
    extends ChoiceList {

	private MainHandler tabBar;
  private ActionItem editRow;
  private LocationPickerItem listRow;
  private CommandItem container;

  public CallNumberForm(int path, BaseItem owner) {
    super(path, StringTable.getString(171), 2);

    this.tabBar = null;
    // The owner must be a MainHandler, otherwise this cast throws.
    this.tabBar = (MainHandler) owner;
    super.paddingMode = 0;
    super.growPercent = 0;
  }

  public final void init() {
    super.init();
    super.layoutViewport();

    this.editRow = new ActionItem(this, 0, -1);
    this.editRow.setLabelChars(StringTable.decodeString(207), 0);
    this.editRow.layoutItem(1, 0, 0, 0);
    this.editRow.inputType = 12;

    this.listRow = new LocationPickerItem(this, 1);
    this.listRow.layoutItem(1, 0, 0, 0);
    this.listRow.setTextIndex(379, 1, -1);
    // The picker's label area takes a quarter of the screen height.
    this.listRow.setLabelLayout(((Screen) this).height >> 2, -1);

    appendItem(this.editRow);
    appendItem(this.listRow);

    super.setMaxVisible(5);
    
    this.container = new CommandItem((short) 379);
    // The confirm command is added at the front, ahead of the two rows.
    prependItem(this.container);
  }

  public final void refreshSelection() {
    // The edit row is reloaded from the widget's phone value whenever the selection is refreshed,
    // before the refresh hands it the editor, which takes the row's text.
    this.editRow.setValue(this.tabBar.phone);

    super.refreshSelection();
  }

  public final void onCommand(CommandItem button) {
    if (button == this.container) {
        this.tabBar.submitInput(this.editRow.value);
    } else {
      super.onCommand(button);
    }
  }

  protected final void onItemFocused(Element item) {
      // Focusing the item with zOrder 1, the picker, submits the edit value just as the confirm
      // button does.
      switch (item.zOrder) {
      case 1:
          this.tabBar.submitInput(this.editRow.value);
          break;
      default:
          break;
      }
  }
}
