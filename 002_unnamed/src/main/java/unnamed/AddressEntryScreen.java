package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AddressEntryScreen extends ChoiceList
{
    /**
     * Both fields are 4 or 5 so they compare directly against the button index passed to
     * onItemSelected.
     */
    private ModeSelector modeSelector;
    private char[] titleChars;
    private String countryCode;
    private String dataA;
    private String dataB;
    private String dataC;
    private String dataD;

    String[] labels;
    Image[] icons;
    private TypeAheadList optionsList;

    private PlacePicker game;
    LocationPickerItem[] items;
    private CommandItem[] buttons;

    int selectedIndex;
    private int mode; // 4 or 5, the index of the active mode button

    private TextFont titleFont;
    private boolean needsRefresh;

    public AddressEntryScreen(int id, BaseItem owner) {
        super(id, null, 2);
        this.game = (PlacePicker) owner;
        // Starts in mode 4; onReset restores the same value so a reset screen matches a fresh one.
        this.mode = 4;
        this.setTitle(StringTable.getString(157), -1);
        this.titleChars = UiUtils.processChars(StringTable.decodeString(305));
        this.titleFont = ServerConfig.mediumBoldFont;
        // Scrolls content below the header: title line spacing plus the 2-pixel top offset used in
        // paintHeader plus the 1-pixel rule.
        this.scrollBy(this.titleFont.spacing + 2 + 1);
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        this.optionsList = new TypeAheadList(this, StringTable.getString(215));
        this.optionsList.bindModel(this);
        this.modeSelector = new ModeSelector(this);
        this.modeSelector.open(this);
        // Slots are addressed by field id (0..6); slot 4 stays null when Settings.units is 0, so
        // every reader of items[4] must null-check it.
        this.items = new LocationPickerItem[7];

        // Country selector item
        LocationPickerItem countrySelector = new LocationPickerItem(this, 0);
        countrySelector.layoutItem(1, 2, 1, 6);
        items[0] = countrySelector;

        ActionItem stateField = new ActionItem(this, 1, 0);
        stateField.layoutItem(1, 2, 1, 0);
        stateField.setLabelChars(StringTable.decodeString(213), 0);
        items[1] = stateField;

        ActionItem productField = new ActionItem(this, 2, 1);
        productField.layoutItem(1, 2, 1, 0);
        items[2] = productField;
        productField.setLabelChars(StringTable.decodeString(210), 0);

        // Built before the mode field but stored at index 5, so append order follows the array
        // index, not construction order.
        ActionItem priceField = new ActionItem(this, 5, -1);
        priceField.layoutItem(1, 2, 1, 0);
        priceField.inputType = 11;
        priceField.setLabelChars(StringTable.decodeString(209), 0);
        items[5] = priceField;

        ActionItem modeField = new ActionItem(this, 3, 1);
        modeField.layoutItem(1, 2, 1, 0);
        modeField.setLabelChars(StringTable.decodeString(212), 0);
        modeField.setFlag(4, true);
        items[3] = modeField;

        // Only added when the units setting is not 0
        ActionItem currencyField = new ActionItem(this, 4, -1);
        currencyField.layoutItem(1, 2, 1, 0);
        currencyField.setLabelChars(StringTable.decodeString(208), 0);
        // With units 2 the field starts as input type 11; onShow may change it later by selected
        // key.
        if (Settings.units != 0) {
            items[4] = currencyField;
            if (Settings.units == 2) {
                currencyField.inputType = 11;
            }
        }

        // Submit item
        LocationPickerItem result = new LocationPickerItem(this, 6);
        result.layoutItem(1, 0, 0, 0);
        // Adds half the layout metric height plus one pixel of spacing above the submit item.
        result.spaceBefore2 += 1 + (ServerConfig.mediumFont.spacing >> 1);
        result.setTextWithLines(StringTable.getString(372), 1, -1);
        result.setFlag(8, true);
        result.setLabelLayout(this.width >> 2, -1);
        items[6] = result;

        int i;
        // Appends in index order, skipping null slots, so items[4] is simply absent when units is
        // 0.
        for (i = 0; i < 7; i = i + 1) {
            if (items[i] != null) {
                this.appendItem(items[i]);
            }
        }

        // Leftover vertical space up to 30 pixels goes to the submit item; e.g. free 45 adds 30,
        // free 1 adds nothing.
        int free = this.computeFreeSpace();
        if (free > 1) {
            if (free > 30) {
                free = 30;
            }
            items[6].spaceBefore2 += free;
        }

        // Index 3 and 7 stay null; onItemSelected maps a command back to its slot index, so
        // indices must not shift.
        this.buttons = new CommandItem[8];
        this.buttons[0] = new CommandItem((short) 372);
        this.buttons[1] = new CommandItem((short) 408);
        this.buttons[2] = new CommandItem((short) 452);
        this.buttons[4] = new CommandItem((short) 403);
        this.buttons[5] = new CommandItem((short) 404);
        this.buttons[6] = new CommandItem((short) 451);

        super.addStandardCommand(6);

        // Buttons are prepended in index order, and the gap at index 3 triggers states 9 then 8 at
        // that point in the sequence.
        for (i = 0; i < 8; i++) {
            if (this.buttons[i] == null) {
                if (i == 3) {
                    super.addStandardCommand(9);
                    super.addStandardCommand(8);
                }
            } else {
                this.prependItem(this.buttons[i]);
            }
        }
        super.addStandardCommand(0);
    }

    protected final void paintHeader(Graphics g) {
        g.drawLine(0, 0, this.width, 0);
        int w = this.width >> 1;
        this.titleFont.drawChars(this.titleChars, g, w, 2, 17);
    }

    /**
     * Re-enables all items, then disables the ones that do not apply; in region mode buttons 4 and
     * 5 are both disabled.
     */
    private void onStateChanged(boolean preserveFocus) {
        for (int i = 0; i < 8; i++) {
            super.setItemSelected(i, true);
        }

        if (this.game.hasRegionFlag()) {
            super.setItemSelected(5, false);
            super.setItemSelected(2, false);
            super.setItemSelected(3, false);
            super.setItemSelected(4, false);
            this.buttons[4].enabled = false;
            if (this.buttons[5] != null) {
                this.buttons[5].enabled = false;
            }
        } else {
            // The active mode's own button is disabled so it cannot be pressed again;
            // game.modeIndex is 0 for mode 4 and 1 for mode 5.
            switch(this.mode) {
                case 4:
                    this.buttons[4].enabled = false;
                    if (this.buttons[5] != null) {
                        this.buttons[5].enabled = true;
                    }
                    items[3].setFlag(4, true);
                    if (items[5] != null) {
                        items[5].setFlag(4, false);
                    }
                    this.game.modeIndex = 0;
                    break;
                case 5:
                    this.buttons[5].enabled = false;
                    if (this.buttons[4] != null) {
                        this.buttons[4].enabled = true;
                    }
                    items[3].setFlag(4, false);
                    if (items[5] != null) {
                        items[5].setFlag(4, true);
                    }
                    this.game.modeIndex = 1;
                    break;
                default:
                    break;
            }
        }

        this.publishCommands();
        super.clearFocus(false);
        // Focus is reset to id 0 and id 1 is selected only when the caller asks for it.
        if (preserveFocus) {
            super.focusById(0, false);
            super.selectById(1, true);
        }
    }

    /**
     * Button 1 is enabled only when the focused edit field has size 0..3 and region names exist
     * for it.
     */
    protected final boolean updateSelection() {
        Element sel = this.getFocusItem();
        boolean hasRegion = false;
        if (sel != null && sel.hasFlag(3)) {
            short idx = ((ActionItem)sel).size;
            if (idx > -1 && idx < 4) {
                hasRegion = true;
                if (PlacePicker.getRegionNames(idx == 1) == null) {
                    hasRegion = false;
                }
            }
        }
        this.buttons[1].enabled = hasRegion;
        return true;
    }

    /**
     * Clears every edit field and marks the screen so onShow reloads the country data.
     */
    public final void refreshSelection() {
        super.refreshSelection();
        for (int i = 0; i < 7; i++) {
            Element item = items[i];
            if (item != null && item.hasFlag(3)) {
                item.setValue((String) null);
            }
        }
        this.needsRefresh = true;
    }

    public final void onShow() {
        // The reload runs once per refresh request; the flag is cleared after onStateChanged.
        if (this.needsRefresh) {
            if (ServerConfig.demoMode) {
                items[0].setValue("** Israel **");
            } else {
                this.selectedIndex = PlacePicker.getSelectedIndex();
                this.labels = PlacePicker.getEntryNames();
                this.icons = PlacePicker.getEntryIcons();
                // A negative index means nothing is selected, so the country item keeps its
                // previous text and icon.
                if (this.selectedIndex >= 0) {
                    items[0].setImageMirrored(this.icons[this.selectedIndex], true);
                    items[0].setValue(this.labels[this.selectedIndex]);
                }
                if (items[4] != null) {
                    ActionItem currencyField = (ActionItem) items[4];
                    // DE--, FR-- and any US key force input type 11; other keys use type 1 unless
                    // units is 2.
                    if (PlacePicker.getSelectedKey().equals("DE--")
                            || PlacePicker.getSelectedKey().equals("FR--")
                            || PlacePicker.getSelectedKey().startsWith("US")) {
                        currencyField.inputType = 11;
                    } else {
                        currencyField.inputType = 1;
                        if (Settings.units == 2) {
                            currencyField.inputType = 11;
                        }
                    }
                }
            }
            this.onStateChanged(this.needsRefresh);
            this.needsRefresh = false;
        }
    }

    public final void dispose() {
        super.dispose();
        this.mode = 4;
        for (int i = 0; i < 7; i++) {
            Element item = items[i];
            if (item != null && item.hasFlag(3)) {
                item.setValue((String) null);
            }
        }
    }

    public final void onCommand(CommandItem cmd) {
        int idx = -1;
        // Maps the command to its slot; an unknown command leaves idx at -1 and falls to the
        // default branch.
        for (int i = 0; i < 8; i++) {
            if (cmd == this.buttons[i]) {
                idx = i;
                break;
            }
        }

        switch(idx) {
            case 0:
                this.onItemFocused(items[6]);
                return;
            case 1:
                Element focus = this.getFocusItem();
                if (focus != null) {
                    if (focus.hasFlag(3)) {
                        short size = ((ActionItem)focus).size;
                        if (size > -1 && size < 4) {
                            ModeSelector.populate(this.modeSelector, focus.zOrder);
                        }
                    }
                    // With a focused item nothing more happens; only an empty focus refocuses.
                    return;
                }
                super.refocus();
                return;
            case 2:
                // Show type-ahead options list
                this.needsRefresh = true;
                this.controller.pushScreen(this.optionsList);
                return;
            case 7:
                this.controller.setCursor(601, 0);
                return;
            case 4:
            case 5:
                // Selecting the already-active mode does nothing besides refocusing.
                if (idx != this.mode) {
                    this.mode = idx;
                    this.onStateChanged(true);
                }
                super.refocus();
                return;
            case 6:
                Element selected = this.getFocusItem();
                // Focus is saved before clearing so it can be restored after the fields are
                // emptied.
                this.clearFocus(false);
                // Clear fields
                ((ActionItem)items[1]).setValue((String) null);
                ((ActionItem)items[2]).setValue((String) null);
                if (items[5] != null) {
                    ((ActionItem)items[5]).setValue((String) null);
                }
                if (items[4] != null) {
                    ((ActionItem)items[4]).setValue((String) null);
                }
                ((ActionItem)items[2]).setValue((String) null);
                ((ActionItem)items[3]).setValue((String) null);
                this.drawViewport();
                this.setFocus(selected, true);
                return;
            default:
                super.onCommand(cmd);
                return;
        }
    }

    protected final void onItemFocused(Element element) {
        // zOrder equals the item's array index, so cases follow the slots of items.
        switch(element.zOrder) {
            case 0:
                // Show type-ahead search
                this.needsRefresh = true;
                this.controller.pushScreen(this.optionsList);
                return;
            case 1:
            case 2:
            case 3:
                ModeSelector.populate(this.modeSelector, element.zOrder);
                return;
            case 6:
                // Submit the query
                this.dataA = null;
                this.dataB = null;
                this.dataC = null;
                this.dataD = null;
                this.countryCode = null;

                this.countryCode = ((ActionItem)this.items[1]).value;

                // Reads items[4] only when units is nonzero, which is exactly when buildMenu
                // stored it.
                if (Settings.units != 0) {
                    this.dataD = ((ActionItem)this.items[4]).value;
                }

                switch(this.mode) {
                    case 4:
                        this.dataA = ((ActionItem)this.items[2]).value;
                        if (this.items[5] != null) {
                            this.dataB = ((ActionItem)this.items[5]).value;
                        }
                        break;
                    case 5:
                        this.dataA = ((ActionItem)this.items[2]).value;
                        this.dataC = ((ActionItem)this.items[3]).value;
                        break;
                }

                this.game.submitForm(this.countryCode, this.dataA, this.dataB, this.dataC, this.dataD);
                return;
            default:
                return;
        }
    }
}
