/*
 * Shows the owner's selection text in a first row, followed by two rows with string-table text,
 * and acts when the second or third row is focused. Focusing row 1 removes screen 210 from the
 * route's owner. Focusing row 2 gathers the owner's selection id plus the id of every selected
 * item in the game state's slots and passes them to setSelection. onShow focuses the first row
 * when Settings.gpsLog is set, else row 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TestMenuScreen extends ChoiceList {
    private RouteSelectScreen         owner;
    private LocationPickerItem[]            items;

    public TestMenuScreen(int id, BaseItem owner) {
        super(id, null, 1);
        this.owner = (RouteSelectScreen) owner;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        this.addStandardCommand(6);
        // Rows are indexed by their zOrder id, 0 to 2, which onItemFocused switches on.
        this.items = new LocationPickerItem[3];

        this.items[0] = new LocationPickerItem(this, 0);
        this.items[0].setRowCount((byte) 127);
        this.items[0].setFlag(16, true);
        this.items[0].setFlag(15, true);
        this.items[0].setFlag(21, true);
        this.appendItem(this.items[0]);
        this.items[1] = new LocationPickerItem(this, 1);
        this.items[1].layoutItem(1, 4, 4, 0);
        this.items[1].textColor = -1;
        this.items[1].setImageAndTextIndex((Image) null, 420, 0);
        this.appendItem(this.items[1]);
        this.items[2] = new LocationPickerItem(this, 2);
        this.items[2].layoutItem(1, 4, 4, 0);
        this.items[2].textColor = -1;
        this.items[2].setImageAndTextIndex((Image) null, 407, 0);
        this.appendItem(this.items[2]);
        this.setTitle(StringTable.getString(361), -1);
    }

    public final void onShow() {
        super.onShow();
        // Reads the selection text on every show, not once in init.
        this.items[0].setText(this.owner.selection.text);
        if (Settings.gpsLog) {
            this.selectById(((Element) this.items[0]).zOrder, false);
        } else {
            this.selectById(((Element) this.items[1]).zOrder, false);
        }
        this.drawViewport();
    }

    protected final void onItemFocused(Element item) {
        switch (item.zOrder) {
            case 1: {
                RouteSelectScreen route = this.owner;
                route.owner.removeScreen(210);
                break;
            }
            case 2: {
                RouteSelectScreen route = this.owner;
                TestMenuScreen screen = this;
                // The first pass only counts selected items so the id array can be sized exactly.
                int count = 0;
                ResponseBlock[] blocks = ((GameController) screen.controller).gameState.slots;
                for (int b = 0; b < blocks.length; ++b) {
                    ResponseBlock block = blocks[b];
                    ItemData[] blockItems = block.entries;
                    for (int k = 0; k < blockItems.length; ++k) {
                        ItemData itemData = blockItems[k];
                        if (!itemData.selected) continue;
                        ++count;
                    }
                }
                // One extra slot for the owner's selection, which always goes first; three
                // selected items give an array of four.
                int[] ids = new int[++count];
                int next = 0;
                next++;
                ids[0] = screen.owner.selection.id;
                // The second pass fills the remaining slots in block and entry order, matching the
                // first pass's count.
                for (int b = 0; b < blocks.length; ++b) {
                    ResponseBlock block = blocks[b];
                    ItemData[] blockItems = block.entries;
                    for (int k = 0; k < blockItems.length; ++k) {
                        ItemData itemData = blockItems[k];
                        if (!itemData.selected) continue;
                        ids[next++] = itemData.id;
                    }
                }
                route.setSelection(ids, false);
                break;
            }
        }
    }
}
