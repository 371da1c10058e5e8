/*
 * Builds the menu for each step of a multi-step send flow, choosing its rows from the shared
 * static state value each time buildItems runs. Item 0 is always a header label, so the
 * index-based getters add or subtract one to map between entry indices and menu positions. Text
 * entry happens in a single field kept in mainForm, which getTitle, getHelpText and commitChanges
 * read afterwards. The rows offered depend on controller data such as the current location, route
 * session, current item and contacts.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class SendWizard extends SendWizardScreen
{
    private CommandMenu2 menu;
    /**
     * These five rows are created only in state 0 and compared by identity in getItemKind; after a
     * rebuild in another state they still hold the old objects, which no longer match any menu
     * row.
     */
    private LabelItem profileItem;
    private LabelItem locationItem;
    private LabelItem cloudItem;
    private LabelItem routeItem;
    private LabelItem mapItem;
    /**
     * Created once in the constructor and reused by every rebuild, with label and focusability set
     * again per state.
     */
    private LabelItem firstItem;
    private LabelItem secondItem;
    /**
     * mainForm is assigned only in states 5 and 9 and detailForm only in state 7; until then they
     * are null.
     */
    private TextFieldItem mainForm;
    private TextFieldItem detailForm;

    public SendWizard()
    {
        this.menu = new CommandMenu2(new FormTitle(texts.get((short)132)));
        this.firstItem = new LabelItem(null, null, null, null, true);
        this.firstItem.focusable = true;
        this.secondItem = new LabelItem(null, null, null, null, true);
        this.secondItem.focusable = true;
        this.menu.addCommand(this.cancelCommand, false);
    }

    public final void onDisplay(final Display display) {
        this.menu.setDisplay(display);
    }

    /**
     * Reads the text entered in mainForm, so buildItems must have run in state 5 or 9 first;
     * otherwise mainForm is still null.
     */
    protected final String getTitle() {
        return controller.getSettingsStore().validatePhoneNumber(this.mainForm.subtitle);
    }

    /**
     * Subtracts one for the header row, so the first real entry gives 0 and a focused header gives
     * -1.
     */
    protected final int getLastIndex() {
        return this.menu.getCurrentIndex() - 1;
    }

    /**
     * The field text is cleared after it is read, so a second call, or a later commitChanges, sees
     * null instead of the typed value.
     */
    protected final String getHelpText() {
        final String value = this.mainForm.subtitle;
        this.mainForm.subtitle = null;
        return controller.getSettingsStore().validateEmail(value);
    }

    /**
     * Maps a zero-based entry index to the menu row past the header and identifies it by identity:
     * route 1, cloud 2, map 3, location 4, profile 5; any other row gives 0. For example, with
     * only cloud and map offered, index 1 reaches the map row and returns 3.
     */
    protected final int getItemKind(final int index) {
        final LabelItem labelItem = (LabelItem)this.menu.getItem(index + 1);
        if (labelItem == this.cloudItem) {
            return 2;
        }
        if (labelItem == this.routeItem) {
            return 1;
        }
        if (labelItem == this.mapItem) {
            return 3;
        }
        if (labelItem == this.locationItem) {
            return 4;
        }
        if (labelItem == this.profileItem) {
            return 5;
        }
        return 0;
    }

    /**
     * The cast holds only when the row at index + 1 is a text field, as in states 5, 7 and 9 where
     * index 0 reaches mainForm or detailForm.
     */
    protected final String getItemText(final int index) {
        return ((TextFieldItem)this.menu.getItem(index + 1)).subtitle;
    }

    protected final void buildItems() {
        // Each rebuild starts from an empty menu with the header first and unfocusable; states 2
        // and 9 turn its focus back on.
        this.menu.clear();
        this.firstItem.setFocusable(false);
        this.menu.appendItem(this.firstItem);
        this.menu.addCommand(this.okCommand);
        this.menu.addCommand(this.selectCommand);
        switch (SendWizard.state) {
            case 0: {
                this.firstItem.setLabel(texts.get((short)393));
                // Each bit of getFieldType enables one choice, some only when the controller has
                // the matching data; for example a value of 0x06 offers cloud, and offers map only
                // if a current location exists.
                if ((getFieldType() & 0x1) == 0x1 && controller.getEventTransceiver().isReady()) {
                    this.routeItem = new LabelItem(null, null, null, texts.get((short)401));
                    this.routeItem.setDefaultCommand(this.okCommand);
                    this.menu.appendItem(this.routeItem);
                }
                if ((getFieldType() & 0x2) == 0x2) {
                    this.cloudItem = new LabelItem(null, null, null, texts.get((short)402));
                    this.cloudItem.setDefaultCommand(this.okCommand);
                    this.menu.appendItem(this.cloudItem);
                }
                if ((getFieldType() & 0x4) == 0x4 && controller.getCurrentLocation() != null) {
                    this.mapItem = new LabelItem(null, null, null, texts.get((short)403));
                    this.mapItem.setDefaultCommand(this.okCommand);
                    this.menu.appendItem(this.mapItem);
                }
                if ((getFieldType() & 0x8) == 0x8 && controller.getRouteSession() != null) {
                    this.locationItem = new LabelItem(null, null, null, texts.get((short)117));
                    this.locationItem.setDefaultCommand(this.okCommand);
                    this.menu.appendItem(this.locationItem);
                }
                if ((getFieldType() & 0x10) == 0x10 && controller.getCurrentItem() != null) {
                    this.profileItem = new LabelItem(null, null, null, texts.get((short)404));
                    this.profileItem.setDefaultCommand(this.okCommand);
                    this.menu.appendItem(this.profileItem);
                    break;
                }
                break;
            }
            case 1: {
                // Layers are built from the current item's record; null entries are skipped, so
                // after a null entry the menu positions no longer line up with array indices.
                this.contactFields = NavigationController.getInstance().getPlatform().createLayers(controller.getCurrentItem().toRecord(), getFieldIndex());
                for (int i = 0; i < this.contactFields.length; ++i) {
                    if (this.contactFields[i] != null) {
                        final LabelItem item = new LabelItem(null, null, null, this.contactFields[i].text);
                        item.setDefaultCommand(this.okCommand);
                        this.menu.appendItem(item);
                    }
                }
                break;
            }
            case 2: {
                this.firstItem.setLabel(texts.get((short)395));
                this.firstItem.setFocusable(true);
                final LabelItem item = new LabelItem(null, null, null, texts.get((short)406));
                item.setDefaultCommand(this.okCommand);
                this.menu.appendItem(item);
                final LabelItem nextItem = new LabelItem(null, null, null, texts.get((short)407));
                this.menu.appendItem(nextItem);
                nextItem.setDefaultCommand(this.okCommand);
                break;
            }
            case 3: {
                // The extra choice is left out when the contact name format is 3.
                if (controller.getContactNameFormat() != 3) {
                    final LabelItem item = new LabelItem(null, null, null, texts.get((short)203));
                    item.setDefaultCommand(this.okCommand);
                    this.menu.appendItem(item);
                }
                final LabelItem item = new LabelItem(null, null, null, texts.get((short)408));
                item.setDefaultCommand(this.okCommand);
                this.menu.appendItem(item);
                break;
            }
            case 4: {
                // With name format 3 this state hands over to state 3 and adds no rows here; the
                // alert text, refresh and command clearing after the switch still run.
                if (controller.getContactNameFormat() == 3) {
                    this.setState(3);
                    break;
                }
                if (controller.getContactNameFormat() == 1) {
                    // Format 1 queues an alert but still goes on to build the contact list.
                    controller.getMessages().enqueue(new AlertInfo(1, 50, texts.get((short)250)));
                }
                // A maxLength of 1 lists all contacts; any other value lists only the selected
                // ones.
                if (contactList.maxLength == 1) {
                    this.firstItem.setLabel(texts.get((short)399));
                    contacts = controller.getContacts();
                }
                else {
                    this.firstItem.setLabel(texts.get((short)397));
                    contacts = controller.getSelectedContacts();
                }
                // A null array adds no rows, while an empty array adds one focusable placeholder
                // row.
                if (contacts != null) {
                    if (contacts.length == 0) {
                        final LabelItem item = new LabelItem(null, null, null, texts.get((short)451), true);
                        item.focusable = true;
                        this.menu.appendItem(item);
                    }
                    else {
                        for (int j = 0; j < contacts.length; ++j) {
                            final String label = controller.formatContact(contacts[j]);
                            final LabelItem item = new LabelItem(null, null, null, label);
                            this.menu.appendItem(item);
                        }
                    }
                }
                this.menu.addCommand(this.okCommand, false);
                break;
            }
            case 5: {
                // The stored name or address pre-fills the field, with null turned into an empty
                // string; the last constructor argument is 1 for the name and 3 for the address.
                String value;
                if (contactList.maxLength == 1) {
                    value = controller.getUserName();
                    if (value == null) {
                        value = "";
                    }
                    else {
                        value = controller.getUserName();
                    }
                    this.mainForm = new TextFieldItem(texts.get((short)703), texts.get((short)398), value, 1);
                }
                else {
                    value = controller.getUserAddress();
                    if (value == null) {
                        value = "";
                    }
                    else {
                        value = controller.getUserAddress();
                    }
                    this.mainForm = new TextFieldItem(texts.get((short)703), texts.get((short)316), value, 3);
                }
                this.menu.appendItem(this.mainForm);
                this.menu.addCommand(this.selectCommand, false);
                break;
            }
            case 6: {
                this.firstItem.setLabel(texts.get((short)397));
                // Adds one row per stored value of this key in the current contact; countValues is
                // read again on each pass.
                for (int k = 0; k < getCurrentContact().countValues(this.getKey()); ++k) {
                    final String entry = getCurrentContact().getString(this.getKey(), k);
                    final LabelItem item = new LabelItem(null, null, null, entry);
                    this.menu.appendItem(item);
                }
                this.menu.addCommand(this.okCommand, false);
                break;
            }
            case 7: {
                String detailText = null;
                // Field indexes 1 and 2 share one prompt; any index outside 1 to 6 leaves the text
                // null.
                switch (getFieldIndex()) {
                    case 1:
                    case 2: {
                        detailText = texts.get((short)409);
                        break;
                    }
                    case 3: {
                        detailText = texts.get((short)410);
                        break;
                    }
                    case 4: {
                        detailText = texts.get((short)426);
                        break;
                    }
                    case 5: {
                        detailText = texts.get((short)411);
                        break;
                    }
                    case 6: {
                        detailText = texts.get((short)427);
                        break;
                    }
                }
                this.detailForm = new TextFieldItem(texts.get((short)703), texts.get((short)400), detailText);
                this.menu.appendItem(this.detailForm);
                this.menu.addCommand(this.okCommand, false);
                break;
            }
            case 8: {
                // Shows the collected name or address and the note as two focusable label rows,
                // with the caption chosen by maxLength like the other states.
                String label;
                if (contactList.maxLength == 1) {
                    label = texts.get((short)59);
                }
                else {
                    label = texts.get((short)316);
                }
                final LabelItem summaryItem;
                (summaryItem = new LabelItem(null, null, label, getCurrentName(), true)).focusable = true;
                this.menu.appendItem(summaryItem);
                final LabelItem detailItem;
                (detailItem = new LabelItem(null, null, texts.get((short)400), getCurrentNote(), true)).focusable = true;
                this.menu.appendItem(detailItem);
                this.menu.addCommand(this.okCommand, false);
                break;
            }
            case 9: {
                // Builds the same entry field as state 5 but with a focusable header describing it
                // and a trailing note row; the address prompt text differs from state 5.
                this.firstItem.setFocusable(true);
                String value;
                if (contactList.maxLength == 1) {
                    this.firstItem.setLabel(texts.get((short)847));
                    value = controller.getUserName();
                    if (value == null) {
                        value = "";
                    }
                    else {
                        value = controller.getUserName();
                    }
                    this.mainForm = new TextFieldItem(texts.get((short)703), texts.get((short)398), value, 1);
                }
                else {
                    this.firstItem.setLabel(texts.get((short)846));
                    value = controller.getUserAddress();
                    if (value == null) {
                        value = "";
                    }
                    else {
                        value = controller.getUserAddress();
                    }
                    this.mainForm = new TextFieldItem(texts.get((short)703), texts.get((short)493), value, 3);
                }
                this.menu.appendItem(this.mainForm);
                this.secondItem.setText(texts.get((short)848));
                this.menu.appendItem(this.secondItem);
                this.menu.addCommand(this.selectCommand, false);
                break;
            }
        }
        // Only state 1 gets its own alert text; state 9 and every other state share the default
        // one.
        switch (SendWizard.state) {
            case 1: {
                this.menu.setAlertText(texts.get((short)394));
                break;
            }
            case 9: {
                this.menu.setAlertText(texts.get((short)132));
                break;
            }
            default: {
                this.menu.setAlertText(texts.get((short)132));
                break;
            }
        }
        this.menu.refresh();
        this.menu.clearCommands();
    }

    public final boolean needsData() {
        return true;
    }

    /**
     * Rebuilding is the whole refresh, so each refresh reflects the current state and controller
     * data.
     */
    public final void refresh() {
        this.buildItems();
    }

    /**
     * Saves whatever mainForm holds, so it must run after state 5 or 9 has created mainForm and
     * before getHelpText clears the field; maxLength 1 saves it as the user name, otherwise as the
     * address.
     */
    protected final void commitChanges() {
        final String value = this.mainForm.subtitle;
        if (contactList.maxLength == 1) {
            controller.saveUserName(value);
        }
        else {
            controller.saveUserAddress(value);
        }
    }
}
