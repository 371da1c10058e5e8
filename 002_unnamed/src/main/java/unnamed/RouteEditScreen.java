/*
 * Turns the model's route slots into focusable picker items and keeps the command bar in step with
 * the focused item. onShow rebuilds the list from model.routeInfo.slots, numbering items with a
 * running index from 0, then focuses the first selectable item and calls growItems. growItems runs
 * again on layout changes and after item actions, and picks which of the four buttons to show from
 * the focused item's flags and its ItemData. Button and item actions write the focused ItemData
 * and zOrder into model.selection and model.selectedIndex before calling back into the model.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Route editing screen.
// Shows the route's option blocks as a list of picker items with command buttons.
public final class RouteEditScreen extends ChoiceList {

    /**
     * Owner cast to RouteSelectScreen; it supplies title, subtitle and slots, and it receives
     * selection results.
     */
    private RouteSelectScreen model;
    /**
     * Set only in init when a subtitle is shown; paint2 uses it only under the same subtitle test.
     */
    private TextFont font;

    /**
     * String-table ids for the button captions.
     */
    private static final short BTN_REMOVE  = 400;
    private static final short BTN_EDIT     = 361;
    private static final short BTN_SYNC     = 461;
    private static final short BTN_COMPASS  = 416;

    /**
     * Order is fixed and onButton depends on it: 0 uses BTN_EDIT, 1 BTN_SYNC, 2 BTN_COMPASS, 3
     * BTN_REMOVE.
     */
    private CommandItem[] buttons;

    public RouteEditScreen(int screenId, BaseItem owner) {
        super(screenId, null, 1);
        model = (RouteSelectScreen) owner;
    }

    public final void init() {
        super.init();
        super.setCaptionText(model.title);

        // Reserve room for the subtitle if present
        if (!model.subtitle.equalsIgnoreCase("NA")
                && model.subtitle.length() > 0
                && model.subtitle != null) {
            font = ServerConfig.smallBoldFont;
            // Shifts the list down by one small-bold line plus 3 pixels, which keeps the top strip
            // free for the divider at y 0 and the subtitle at y 2 drawn by paint2.
            super.scrollBy(font.spacing + 2 + 1);
        }
        super.layoutViewport();

        // Create the command buttons
        buttons = new CommandItem[4];
        buttons[0] = new CommandItem(StringTable.getString(BTN_EDIT), 9);
        buttons[1] = new CommandItem(StringTable.getString(BTN_SYNC), 9);
        buttons[2] = new CommandItem(StringTable.getString(BTN_COMPASS), 9);
        buttons[3] = new CommandItem(StringTable.getString(BTN_REMOVE), 0);
    }

    public final void onShow() {
        super.onShow();
        super.clearItems();
        int index = 0;

        for (int i = 0; i < model.routeInfo.slots.length; ++i) {
            ResponseBlock block = model.routeInfo.slots[i];
            ItemData[] items = block.entries;

            // Kind 1 defers to the game state's priority, so the same slot can render as any other
            // kind.
            byte kind = block.kind != 1
                    ? block.kind
                    : ((GameController) controller).gameState.priority;

            // Kinds outside 2 to 5 add no items.
            switch (kind) {
                case 2: { // Single-select picker
                    // The picker header takes an index too, so its options are numbered from one
                    // past it.
                    LocationPickerItem picker = new LocationPickerItem(this, index++);
                    picker.setFlag(23, true);
                    picker.setFlag(4, true);
                    super.appendItem(picker);

                    // coordRendered starts true, and addDirectionItem turns it false once the
                    // block label is placed, so the label goes on the first visible option only.
                    boolean coordRendered = true;
                    int ie = items.length; for (int j=0; j<ie;++j) {
                        LocationPickerItem opt;
                        opt = new LocationPickerItem(this, index++);
                        opt.setRowCount((byte)30);
                        opt.setFlag(24, true);
                        opt.setFlag(16, true);
                        picker.addRadioOption(opt, items[j].text, items[j].selected);
                        super.appendItem(opt);
                        coordRendered = addDirectionItem(opt, items[j], block.label, coordRendered);
                    }
                    // With one option or none, lastChild may still be null, and growItems reads
                    // lastChild.userData, so it falls back to firstChild.
                    if (picker.lastChild == null)
                        picker.lastChild = picker.firstChild;
                    break;
                }
                case 3: { // Multi-select checkboxes
                    boolean coordRendered = true;
                    int ie = items.length; for (int j=0; j<ie;++j) {
                        LocationPickerItem opt;
                        opt = new LocationPickerItem(this, index++);
                        opt.setRowCount((byte)30);
                        // Flag 22 marks a checkbox option; growItems, onItemFocused and
                        // collectSelectedIds test for it.
                        opt.setFlag(22, true);
                        opt.setFlag(16, true);
                        opt.setCheckBoxOption((byte)0, items[j].text, items[j].selected);
                        super.appendItem(opt);
                        coordRendered = addDirectionItem(opt, items[j], block.label, coordRendered);
                    }
                    break;
                }
                case 4: { // Plain text
                    boolean coordRendered = true;
                    int ie = items.length; for (int j=0; j<ie;++j) {
                        LocationPickerItem opt;
                        opt = new LocationPickerItem(this, index++);
                        opt.setRowCount((byte)30);
                        // Flag 26 marks plain text; when focused, such an item goes to
                        // model.handleCommand unless it also has flag 21.
                        opt.setFlag(26, true);
                        opt.setText(items[j].text);
                        super.appendItem(opt);
                        coordRendered = addDirectionItem(opt, items[j], block.label, coordRendered);
                    }
                    break;
                }
                case 5: {
                    boolean coordRendered = true;
                    int ie = items.length; for (int j=0; j<ie;++j) {
                        LocationPickerItem opt;
                        opt = new LocationPickerItem(this, index++);
                        opt.setRowCount((byte)30);
                        // Items flagged both 15 and 21 are skipped when choosing the first focus
                        // below, and flag 21 also keeps them off the handleCommand path;
                        // Settings.tilt adds flag 16.
                        opt.setFlag(15, true);
                        opt.setFlag(21, true);
                        if (Settings.tilt)
                            opt.setFlag(16, true);
                        opt.setText(items[j].text);
                        super.appendItem(opt);
                        coordRendered = addDirectionItem(opt, items[j], block.label, coordRendered);
                    }
                    break;
                }
            }
        }

        super.clearFocus(false);
        super.drawViewport();
        // Focus the first item not flagged both 15 and 21
        Element ef = super.nextUnselectable(null);
        while (ef != null && ef.hasFlag(15)
                && ef.hasFlag(21))
            ef = super.nextUnselectable(ef);
        super.setFocus(ef, false);
        this.growItems();
    }

    public final void onLayoutChanged() {
        this.growItems();
    }

    public final void onResume() {
        super.onResume();
        publishCommands();
    }

    /**
     * Rebuilds the commands from scratch for the focused item, or for the first selectable item
     * when nothing has focus. hasLabel needs a non-empty value other than NA.
     */
    private void growItems() {
        super.removeAllCommands();
        Element cur = super.getFocusItem();
        if (cur == null)
            cur = super.nextUnselectable(null);

        boolean hasLabel = false;
        if (((ItemData) cur.userData).value.length() > 0
                && !((ItemData) cur.userData).value.equalsIgnoreCase("NA"))
            hasLabel = true;

        // Radio option: edit if labelled; unless disabled (flag 10), compass when the parent's
        // last option is selected, sync otherwise.
        if (cur.hasFlag(24)) {
            if (hasLabel)
                super.addCommand(buttons[0]);
            if (!cur.hasFlag(10)) {
                if (((ItemData) cur.parent.lastChild.userData).selected)
                    super.addCommand(buttons[2]);
                else
                    super.addCommand(buttons[1]);
            }
        } else if (cur.hasFlag(22)) {
            if (hasLabel)
                super.addCommand(buttons[0]);
            // Checkbox: compass or sync is offered only for a visible line, chosen by this
            // option's own selected state.
            if (((ItemData) cur.userData).selected && cur.isVisibleLine())
                super.addCommand(buttons[2]);
            else if (!((ItemData) cur.userData).selected && cur.isVisibleLine())
                super.addCommand(buttons[1]);
        } else if (cur.hasFlag(26)) {
            if (hasLabel)
                super.addCommand(buttons[0]);
        }

        // Server parameter 17 equal to "true" removes compass even when it was just added.
        if (ServerConfig.getServerParam((short) 17).equalsIgnoreCase("true"))
            super.removeCommand(buttons[2]);
        // With sync enabled, standard command 6 takes the place of the remove button.
        if (SyncController.syncEnabled)
            super.addStandardCommand(6);
        else
            super.addCommand(buttons[3]);

        this.publishCommands();
    }

    /**
     * Uses the same NA-or-empty subtitle test as init.
     */
    protected final void paint2(Graphics g) {
        if (model.subtitle.equalsIgnoreCase("NA") || model.subtitle.length() == 0)
            return;
        // Draw the subtitle
        g.drawLine(0, 0, super.width, 0);
        int cx = super.width >> 1;
        font.drawChars(UiUtils.processChars(model.subtitle.toCharArray()),
                g, cx, 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Gives the shared row setup, maps enabled and visible onto flags 10 and 4 (inverted), and
     * attaches the coordinate label only when first is still true, the item is visible and coord
     * is non-empty and not NA. Returns the updated first flag: options with visible false, true,
     * true get the label on the second only.
     */
    private static boolean addDirectionItem(LocationPickerItem item, ItemData data,
                                      String coord, boolean first) {
        boolean ret = first;
        item.setRowCount((byte) 30);
        item.setFlag(10, !data.enabled);
        item.setFlag(4, !data.visible);

        if (first && data.visible && coord.length() > 0
                && coord != null && !coord.equalsIgnoreCase("NA")) {
            item.setLabelChecked(coord.toCharArray(), 0, true);
            ret = false;
        }
        // growItems, onButton and collectSelectedIds cast this userData back to ItemData.
        item.userData = data;
        item.layout(true);
        return ret;
    }

    /**
     * A button that is not in the array leaves idx at -1 and matches no case.
     */
    public final void onButton(CommandItem button) {
        int idx = -1;
        for (int i = 0; i < 4; ++i) {
            if (button == buttons[i]) {
                idx = i;
                break;
            }
        }

        switch (idx) {
            case 0:
                RouteSelectScreen m0 = model;
                m0.selection = (ItemData) super.getFocusItem().userData;
                m0.selectedIndex = ((Element) super.getFocusItem()).zOrder;
                m0.handleCommand(super.getFocusItem());
                break;
            case 1: {
                // The second setSelection argument is true only when the item found at
                // model.selectedIndex is a radio option (flag 24).
                Element el = findItemById(model.selectedIndex);
                if (el != null && el.hasFlag(24)) {
                    RouteSelectScreen m1 = model;
                    int[] selected = this.collectSelectedIds();
                    m1.setSelection(selected, true);
                } else {
                    RouteSelectScreen m1 = model;
                    int[] selected = this.collectSelectedIds();
                    m1.setSelection(selected, false);
                }
                break;
            }
            case 2: {
                // With compass on, the collected ids are negated through a byte cast, so id 5 is
                // sent as -5.
                if (Settings.compass) {
                    RouteSelectScreen m2 = model;
                    m2.selection = (ItemData) super.getFocusItem().userData;
                    m2.selectedIndex = ((Element) super.getFocusItem()).zOrder;
                    int[] selected = this.collectSelectedIds();
                    for (int i = 0; i < selected.length; ++i)
                        selected[i] = (byte) (-selected[i]);
                    m2.setSelection(selected, true);
                } else {
                    RouteSelectScreen m3 = model;
                    ((SyncController) ((GameController) m3.owner)
                            .getGameScreen(211)).begin();
                }
                break;
            }
            case 3: {
                controller.setDirty(false);
                break;
            }
        }
    }

    /**
     * Checkbox toggles its line, radio selects itself and records itself in the model, plain text
     * without flag 21 goes to model.handleCommand; the command bar is rebuilt after the first two,
     * and the screen refreshes in every case.
     */
    protected final void onItemFocused(Element item) {
        if (item.hasFlag(22)) {
            item.toggleLine();
            this.growItems();
        } else if (item.hasFlag(24)) {
            model.selection = (ItemData) item.userData;
            model.selectedIndex = item.zOrder;
            ((LocationPickerItem) item).select();
            this.growItems();
        } else if (!item.hasFlag(21)
                && item.hasFlag(26)) {
            model.selection = (ItemData) item.userData;
            model.selectedIndex = item.zOrder;
            model.handleCommand(item);
        }
        this.refreshScreen();
    }

    /**
     * Two passes over the items: the first counts, the second fills an exactly sized array with
     * the ids of visible checkbox or radio items that carry userData. Both passes must use the
     * same test, or the fill would overrun the array or leave slots at 0.
     */
    private int[] collectSelectedIds() {
        int count = 0;
        int total = super.getItemCount();

        for (int i = 0; i < total; ++i) {
            Element el = findItemById(i);
            if (el.hasFlag(22)
                    || el.hasFlag(24)) {
                if (el.isVisibleLine() && el.userData != null)
                    ++count;
            }
        }

        int[] result = new int[count];
        int pos = 0;
        for (int i = 0; i < total; ++i) {
            Element el = findItemById(i);
            if (el.hasFlag(22)
                    || el.hasFlag(24)) {
                if (el.isVisibleLine() && el.userData != null)
                    result[pos++] = ((ItemData) el.userData).id;
            }
        }
        return result;
    }
}
