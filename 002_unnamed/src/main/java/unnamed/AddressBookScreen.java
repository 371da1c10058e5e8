/*
 * Shows the places held in LocationStore as a selectable list and sends the menu commands for the
 * focused place to the AddressBookController passed in as prev. init builds seven CommandItems
 * once, and item 3 is dropped unless Settings.avoidMotorways is set. Each onResume runs
 * loadGroups, which copies every record's label and icon into arrays on the controller, clamps the
 * controller's selectedIndex, enables commands by record count and the loading flag, and adds one
 * Element per record. The controller's selectedIndex and currentItem are written by
 * refreshSelection, loadGroups, onCommand and onItemFocused. onCommand dispatches on the command's
 * slot in items, and any other command goes to ChoiceList.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AddressBookScreen extends ChoiceList {

    private AddressBookController settings;
    private CommandItem[] items;

    public AddressBookScreen(int n, BaseItem prev) {
        super(n, StringTable.getString(163), 1);
        // The cast requires prev to be an AddressBookController, otherwise construction throws a
        // ClassCastException.
        this.settings = (AddressBookController) prev;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        super.setCaptionId(291);

        // The loop reads only the first seven ids, one per CommandItem. A command's index in items
        // is the case number that onCommand switches on.
        short[] idArr = {460, 378, 361, 358, 369, 370, 371, 578};
        this.items = new CommandItem[7];
        for (int i = 0; i < 7; i++) {
            this.items[i] = new CommandItem(idArr[i]);
        }

        // Item 3 is only offered when the setting is on
        if (!Settings.avoidMotorways) {
            // Nulling the slot keeps the later indexes fixed, so items 4 to 6 stay at their
            // positions. Every loop over items skips null entries.
            this.items[3] = null;
        } else {
            this.items[3].flags = (byte) 1;
        }

        // Append registered items to the visual list
        for (int i = 0; i < 7; i++) {
            if (this.items[i] != null) {
                super.addCommand(this.items[i]);
            }
        }

        super.addCommand(11);
        super.addCommand(0);
        super.addCommand(6);
    }

    public final void refreshSelection() {
        super.refreshSelection();
        // Copies the list focus into the controller, so loadGroups clamps and reloads from the
        // same index on the next resume.
        this.settings.selectedIndex = this.getFocusIndex();

        // Position 4 selects caption 291, and any other position selects 292.
        boolean isLabelMode = this.settings.getPosition() == 4;
        super.setCaptionId(isLabelMode ? 291 : 292);
    }

    /** Each show lists the stored places first, so the commands go out as the store allows. */
    protected final void onResume() {
        loadGroups();
        super.onResume();
    }

    private void loadGroups() {
        // Clears the previous elements first, so each resume rebuilds the list instead of adding
        // the same records again.
        super.clearItems();

        AddressBookController context = this.settings;
        AddressBookEntry[] records = LocationStore.getRecords();
        // retryCount serves as the record count for the rest of this method and for the command
        // enabling below.
        context.retryCount = records.length;

        // Reallocate the arrays when their size no longer matches the record count
        if (context.labels == null || context.labels.length != context.retryCount) {
            // labels and icons are only ever allocated together here, so checking labels alone is
            // enough. With 5 records on two resumes in a row the arrays are reused, and going from
            // 5 to 4 records allocates new ones.
            context.labels = new String[context.retryCount];
            context.icons = new Image[context.retryCount];
        }

        for (int i = 0; i < context.retryCount; i++) {
            String lbl = records[i].toString();
            // A record whose toString is empty is shown with string 228 instead of a blank row.
            context.labels[i] = (lbl.length() > 0) ? lbl : StringTable.getString(228);
            context.icons[i] = records[i].state.getImage(true);
        }

        // Clamp the selection to the record range
        if (context.selectedIndex < 0) {
            // With 3 records a stored index of -1 becomes 0 and a stale 7 becomes 2. With no
            // records an index of 0 or more becomes -1, which skips the lookup below.
            context.selectedIndex = 0;
        } else if (context.selectedIndex >= context.retryCount) {
            context.selectedIndex = context.retryCount - 1;
        }

        if (context.selectedIndex >= 0) {
            // currentItem is refreshed from the store at the clamped index, so the commands read
            // the current record.
            context.currentItem = LocationStore.get(context.selectedIndex);
        }

        // Dynamic state bindings for list commands
        for (int i = 0; i < 7; i++) {
            if (this.items[i] != null) {
                // With no records, every list command present is disabled here.
                this.items[i].enabled = (this.settings.retryCount > 0);
            }
        }

        this.items[4].enabled = true;
        // Item 4 (the place-picker command in onCommand) follows loading whatever the record
        // count, so it can be enabled on an empty list.
        this.items[4].enabled = this.settings.loading;

        if (this.settings.retryCount > 0) {
            // When records exist, items 5 and 6 follow loading and override the value set in the
            // loop above.
            this.items[6].enabled = this.settings.loading;
            this.items[5].enabled = this.settings.loading;
        }

        // Build the list entries
        if (this.settings.retryCount <= 0) {
            // An empty store leaves the list without elements.
            return;
        }

        Element[] elements = new Element[this.settings.retryCount];
        for (int i = 0; i < this.settings.retryCount; i++) {
            String lbl = this.settings.labels[i];
            Image icon = this.settings.icons[i];

            // Elements are built in store order with i passed as each one's index. The handlers
            // below look up records through the element's zOrder.
            elements[i] = new Element(this, i, icon, lbl, 3);
        }

        super.addItems(elements);
    }

    protected final void detach() {
        // Removes the list items on detach. The next onResume rebuilds them through loadGroups.
        this.clearItems();
    }

    public final void onCommand(CommandItem action) {
        Element focused = this.getFocusItem();
        // With nothing focused, zOrder is -1. Case 1 ignores that value, case 3 falls back to the
        // controller's selectedIndex, and cases 0, 5 and 6 pass it on unchanged.
        short zOrder = (focused == null) ? (short) -1 : focused.zOrder;
        int actionIndex = -1;

        // The slot is found by reference identity. A command that is not in items leaves
        // actionIndex at -1 and reaches the default branch.
        for (int i = 0; i < 7; i++) {
            if (action == this.items[i]) {
                actionIndex = i;
                break;
            }
        }

        switch (actionIndex) {
            case 0:
                this.settings.setDestination(zOrder);
                return;

            case 1: {
                AddressBookController target = this.settings;
                // Acts only on a focused row: it stores that row as the selection, then asks the
                // owner, which must be a GameController, to navigate to its place.
                if (zOrder >= 0) {
                    target.currentItem = LocationStore.get(zOrder);
                    target.selectedIndex = zOrder;
                    AbstractPlace point = target.currentItem.state;
                    ((GameController) ((BaseItem) target).owner).navigateTo(point);
                }
                return;
            }

            case 2: {
                AddressBookController target = this.settings;
                // Selects the focused record and passes its place, title, icon, notes and author
                // to the owner's addItem, with the controller as the last argument.
                target.currentItem = LocationStore.get(zOrder);
                target.selectedIndex = zOrder;
                AbstractPlace point = target.currentItem.state;
                ((BaseItem) target).owner.addItem(point, target.currentItem.title, point.getImage(true), target.currentItem.notes, target.currentItem.author, target);
                return;
            }

            case 3: {
                AddressBookController target = this.settings;
                if (zOrder >= 0) {
                    // Without a focused row, the previously selected index is used for the lookup.
                    target.selectedIndex = zOrder;
                }
                AddressBookEntry record = LocationStore.get(target.selectedIndex);
                ((BaseItem) target).owner.matchesSet(record.title, record.notes, record.state);
                return;
            }

            case 4: {
                AddressBookController target;
                // Does nothing when the controller is full. Otherwise it sets requestPending
                // before the owner, cast to GameController, shows the place picker for the
                // controller.
                if (!(target = this.settings).isFull()) {
                    target.requestPending = true;
                    ((GameController) ((BaseItem) target).owner).showPlacePicker(target);
                }
                return;
            }

            case 5:
                this.settings.openLocation(zOrder);
                return;

            case 6:
                this.settings.confirmDelete(zOrder);
                return;

            default:
                super.onCommand(action);
                return;
        }
    }

    protected final void onItemFocused(Element item) {
        // In position 4, focusing a row only sets it as the destination.
        if (this.settings.getPosition() == 4) {
            this.settings.setDestination(item.zOrder);
            return;
        }
        AddressBookController target = this.settings;
        short index = item.zOrder;
        target.currentItem = LocationStore.get(index);
        target.selectedIndex = index;
        AbstractPlace point = target.currentItem.state;
        // A listener whose position is not 1 receives only the place. With no listener, or one at
        // position 1, the owner's addItem gets the full record, as in case 2 of onCommand.
        if (target.listener != null && target.listener.getPosition() != 1) {
            target.listener.addItem(point);
            return;
        }
        ((BaseItem) target).owner.addItem(point, target.currentItem.title, point.getImage(true), target.currentItem.notes, target.currentItem.author, target);
    }
}
