package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The form used to view and edit a note.
 */
public final class NoteEditorForm extends SearchFormCommandScreen implements
        Updatable, PointHandler, Consumer
{
    /** Holds the main form's UI elements */
    CommandMenu2 commandMenu;
    /** Shows a message above the fields; hidden when there is none */
    private LabelItem contentLabel;
    /** Holds the changes to the note title */
    private TextFieldItem contentItem;
    /** Holds the changes to the note contents */
    TextFieldItem detailItem;
    DropdownItem dropdown;
    /** Displays the locked status of the note */
    CheckItem lockCheck;
    LabelItem statusLabel;
    private Gauge progressGauge;
    /** Used internally to track changes to the search string */
    private String lastSearchValue;
    
    /**
     * Creates this form according to its dependent controllers.
     */
    public NoteEditorForm()
    {
        // Create the command menu with this screen's title
        String title = getServiceName();
        commandMenu = new CommandMenu2(new FormTitle(title), Styles.inputStyle);
        commandMenu.setListener(this);
        if (AppCanvas.canvas.hasPointerEvents()) {
            // Use the compact command menu when commands are not supported
            commandMenu.setCompact(true);
        }
        String titleLabel = StringTable.get((short)703);
        String nameLabel = StringTable.get((short)706);
        String contentLabel = StringTable.get((short)713);
        String readOnlyLabel = StringTable.get((short)664);
        this.contentLabel = new LabelItem(null, null, readOnlyLabel, "",
                Styles.emphasisStyle);
        this.contentLabel.setVisible(false);
        this.contentLabel.focusable = true;
        commandMenu.appendItem(this.contentLabel);
        String hint = null;
        if (navigation.isShowingHints()) {
            hint = StringTable.get((short)839);
        }
        String titleHint = StringTable.get((short)456);
        Image editImg = Item.loadImage("/edit_icon.png");
        this.contentItem = new TextFieldItem(titleLabel, titleHint, "",
                hint, 2097152, Styles.framedStyle);
        this.contentItem.icon = editImg;
        commandMenu.appendItem(this.contentItem);
        String hint2 = null;
        if (navigation.isShowingHints()) {
            hint2 = StringTable.get((short)840);
        }
        titleHint = StringTable.get((short)457);
        statusLabel = new LabelItem(null, null, titleHint, null,
                Styles.emphasisStyle);
        statusLabel.focusable = true;
        statusLabel.setVisible(false);
        statusLabel.enabled = false;
        commandMenu.appendItem(statusLabel);
        detailItem = new TextFieldItem(titleLabel, titleHint, "",
                hint2, 2097152, Styles.framedStyle);
        commandMenu.appendItem(detailItem);
        String lockHint = StringTable.get((short)462);
        lockCheck = new CheckItem(new ToggleListener(this),
                nameLabel, contentLabel, lockHint, false);
        if (!navigation.hasNextRoute() && !isConnectionReady()) {
            // Neither routing nor searching: clear the dirty flag and
            // disable search
            lockCheck.setDirty(false);
            navigation.setIncludeRoute(false);
        }
        commandMenu.appendItem(lockCheck);
        title = StringTable.get((short)52);
        ChoiceListener clistener = new ChoiceListener(this);
        dropdown = new DropdownItem(title, clistener, Styles.emphasisStyle);
        populateChoices(dropdown);
        lastSearchValue = navigation.getCachedName();
        commandMenu.appendItem(dropdown);
        if (CanvasHelper.getInstance().getWidth() > 220 &&
                !navigation.isShowingHints())
        {
            FixedSizeBox spacer = new FixedSizeBox(1, 9);
            commandMenu.appendItem(spacer);
        }
        title = StringTable.get((short)130);
        progressGauge = new Gauge(maxValue, title, Styles.emphasisStyle);
        commandMenu.appendItem(progressGauge);
        commandMenu.addCommand(acceptCommand, false);
        commandMenu.addCommand(discardCommand, false);
        commandMenu.addCommand(deleteCommand, false);
        commandMenu.addCommand(editCommand, false);
        if (navigation.getFocusItem() == null) {
            commandMenu.addCommand(helpCommand, false);
        }
    }
    
    private static void populateChoices(DropdownItem dropdown)
    {
        int idx = 0;
        NamedKey[] categories = navigation.getRegionKeys();
        NamedKey category;
        // Single fallback choice when there are no categories
        String[] labels = new String[] {StringTable.get((short)253)};
        if (categories != null) {
            category = navigation.getSelectedLanguage();
            String selLabel = category.text;
            labels = new String[categories.length];
            for (int i = 0; i < categories.length; i++) {
                // Register each entry as a choice
                category = categories[i];
                labels[i] = category.text;
                if (labels[i].equals(selLabel)) {
                    idx = i;
                }
            }
        }
        // Setup the choices dropdown
        dropdown.setItems(labels, idx);
    }
    
    public final void onDisplay(Display display)
    {
        session.addListener(this);
        navigation.getSearchService().addListener(this);
        commandMenu.setAlertText(getServiceName());
        
        commandMenu.selectIndex(0);
        commandMenu.setDisplay(display);
    }
    
    public final boolean needsData()
    {
        session.removeListener(this);
        navigation.getSearchService().listeners.removeElement(this);
        return super.needsData();
    }
    
    protected final void setStatus(String text)
    {
        String filter = navigation.getCachedName();
        if (filter != null && !filter.equals(lastSearchValue)) {
            lastSearchValue = filter;
            // Refresh the dropdown's labels
            populateChoices(dropdown);
        }
        dropdown.selectItem(text);
        commandMenu.invalidateLayout();
    }
    
    protected final boolean hasCredentials() {
        return lockCheck.isChecked();
    }
    
    protected final String getPassword()
    {
        String str = "";
        if (!lockCheck.isChecked()) {
            // The content is only available while unchecked
            str = detailItem.subtitle;
        }
        return str;
    }
    
    protected final String getUserName() {
        return contentItem.subtitle;
    }
    
    protected final void setUserName(String text) {
        contentItem.subtitle = text;
    }
    
    protected final void setPassword(String text) {
        detailItem.subtitle = text;
    }
    
    protected final void setConnected(boolean selected)
    {
        lockCheck.setChecked(selected);
        refreshItems();
    }
    
    protected final void setMessage(String helpMsg)
    {
        if (helpMsg != null) {
            contentLabel.setText(helpMsg);
            contentLabel.setVisible(true);
        }
        else {
            contentLabel.setVisible(false);
        }
        refresh();
        commandMenu.invalidateLayout();
    }
    
    private void refreshItems()
    {
        if (navigation.getFocusItem() == null &&
                navigation.getSearchHandle() < 0)
        {
            // Show the controls according to the check state
            statusLabel.setVisible(lockCheck.isChecked());
            lockCheck.setVisible(true);
            lockCheck.setChecked(lockCheck.isChecked());
            lockCheck.setDirty(isConnectionReady() || navigation.hasNextRoute());
            
            detailItem.setVisible(!lockCheck.isChecked());
            dropdown.setVisible(!lockCheck.isChecked());
        }
        else {
            // A request is pending or delayed: hide the controls
            statusLabel.setVisible(false);
            lockCheck.setChecked(false);
            lockCheck.setVisible(false);
            detailItem.setVisible(false);
            dropdown.setVisible(false);
        }
        commandMenu.invalidateLayout();
    }
    
    public final void refresh()
    {
        if (navigation.hasSearchTarget()) {
            try {
                // May not be visible at the moment
                int index = commandMenu.indexOf(progressGauge);
                if (index != -1) {
                    commandMenu.selectIndex(index);
                }
            } catch (Exception ex) { }
        }
        else {
            // Select the first item
            commandMenu.selectIndex(0);
        }
    }
    
    public final void handleEvent(int x, int y, float z,
                    short velView, short velModel, byte sender)
    {
        // While searching, only the first event marks the check as dirty
        if (isConnectionReady()) {
            if (lockCheck.isDirty()) return;
            lockCheck.setDirty(true);
        }
        else if (!navigation.hasNextRoute() && lockCheck.isDirty()) {
            if (lockCheck.isChecked()) {
                // Uncheck, which also refreshes the items
                setConnected(false);
                return;
            }
        }
        else {
            return;
        }
        refreshItems();
    }

    protected final void onPrimaryAction()
    {
        if (!contentLabel.hidden) {
            // Select the first item
            commandMenu.selectIndex(0);
        }
    }
    
    public final void accept(InputEvent inputEvent)
    {
        if (GeoPoint.isInRange(inputEvent.latitude, inputEvent.longitude) &&
                !isConnectionReady())
        {
            lockCheck.setDirty(true);
            refreshItems();
        }
    }

    static NavigationController getSettingsStore()
    {
        return navigation;
    }

    static NavigationController getSettings()
    {
        return navigation;
    }
}
