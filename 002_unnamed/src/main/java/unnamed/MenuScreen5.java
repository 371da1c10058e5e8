package unnamed;

/**
 * Screen with an edit field and a command button that passes the typed text to the SyncController.
 */
public final class MenuScreen5 extends ChoiceList {

    private CommandItem[] items;
    private LocationPickerItem header;
    private ActionItem menuList;
    
    private String lastTarget;
    private SyncController owner;

    public MenuScreen5(int id, BaseItem parent) {
        super(id,"",2);
	// The parent must be a SyncController or this cast fails.
	owner = (SyncController)parent;
	growPercent = 0;
    }

    public final void buildUi() {
	super.buildUi();
	
	layoutViewport();

	LocationPickerItem header3;
	// The info header is added only when server parameter 1 is present.
	if (ServerConfig.hasServerParam((short) 1)) {
            header3 = new LocationPickerItem(this,2);
            header3.setOption(16, true);
            header3.setOption(15,true);
            header3.setOption(8,true);
            header3.setLabel(ServerConfig.getServerParam((short) 1),20,0);
            appendItem(header3);
        }
        
        menuList = new ActionItem(this,1,-1);
        header = new LocationPickerItem(this, 0);
        header.setOption(8,true);

        appendItem(menuList);
        appendItem(header);        
    }
    
    public final void onEnter() {
	super.onEnter();

	// Content is rebuilt on every entry, so the command item and spacers are not duplicated.
	resetContent();
	
	items = new CommandItem[1];
	items[0] = new CommandItem((short) 578);
	prependItem(items[0]);
        addSpacer(9);
        addSpacer(0);
        
	int titleIndex;
	int cmdIndex;
        // Signed-in users get an extra spacer and titles that depend on profiling and high
        // contrast.
        if (SyncController.signedIn) {
            addSpacer(5);
	    titleIndex = Flags.profiling && Settings.highContrast ? 186 : 187;
	    cmdIndex = Flags.profiling && Settings.highContrast ? 529 : 526;
	} else {
            titleIndex = 188;
            cmdIndex = 530;
        }

        setTitle(StringTable.getString(titleIndex),-1);

        menuList.setTitle(StringTable.decodeString(261), 0);
        menuList.layoutItem(1,0,3,0);
	menuList.indentX += 6;
	menuList.rowHeight += 15;

	lastTarget = owner.appName;
	// The field is cleared on each entry.
	menuList.setValue((String)null);
	
        header.layoutItem(1,0,5,0);
        header.setLabelLayout(screenWidth>>2,-1);
        header.setLabel(StringTable.getString(cmdIndex),1,-1);
    }

    protected final void onLayoutChanged()
    {
        // Marks the list as at its first position only when the focused item has index 0.
        atFirst = (getFocusItem().index == 0);
    }
    
    public final void onDismiss() {
        selectById(1,false);
    }
    
    public final void handleItem(CommandItem item) {
	    // Any command other than the first submits the edit field value.
	    if (item == items[0]) {
                app.setCursor(100,0);
		return;
	    }
	    lastTarget = menuList.value;
	    owner.selectTarget(lastTarget);
    }
    
    protected final void onItemFocused(ListItem2 focusItem)
    {
	switch(focusItem.index)
	{
            // Index 0 is the submit button and 1 the edit field; focusing either submits the
            // current text.
            case 0:
            case 1:
                lastTarget = menuList.value;
                owner.selectTarget( lastTarget );
                break;
            default:
                break;
        }
    }

    protected final void onExit() {
	// Signed-out users flush the app instead of taking the normal exit.
	if (SyncController.signedIn)
            super.onExit();
	else
            app.flush();
    }
}
