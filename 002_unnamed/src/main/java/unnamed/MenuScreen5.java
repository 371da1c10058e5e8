/*
 * Shows a menu screen whose title, header text and commands depend on whether SyncController
 * reports a signed-in user, and passes the value of its ActionItem to the owning SyncController
 * through selectTarget. init creates the items once; onEnter rebuilds the commands and texts each
 * time the screen is entered, and commands, focus and back then act on that state.
 */
package unnamed;

public final class MenuScreen5 extends ChoiceList {

    /**
     * Single command slot; onCommand compares the chosen item against it by identity.
     */
    private CommandItem[] items;
    private LocationPickerItem header;
    private ActionItem menuList;
    
    private String lastTarget;
    private SyncController owner;
    private boolean atFirst;

    public MenuScreen5(int id, BaseItem parent) {
        super(id,"",2);
	owner = (SyncController)parent;
	growPercent = 0;
    }

    public final void init() {
	super.init();
	
	layoutViewport();

	LocationPickerItem header3;
	// The optional top row appears only when server parameter 1 exists; it takes item index 2,
	// which onItemFocused ignores.
	if (ServerConfig.hasServerParam((short) 1)) {
            header3 = new LocationPickerItem(this,2);
            header3.setFlag(16, true);
            header3.setFlag(15,true);
            header3.setFlag(8,true);
            header3.setTextWithLines(ServerConfig.getServerParam((short) 1),20,0);
            appendItem(header3);
        }
        
        menuList = new ActionItem(this,1,-1);
        header = new LocationPickerItem(this, 0);
        header.setFlag(8,true);

        appendItem(menuList);
        appendItem(header);        
    }
    
    public final void onEnter() {
	super.onEnter();

	removeAllCommands();
	
	items = new CommandItem[1];
	items[0] = new CommandItem((short) 578);
	prependItem(items[0]);
        addStandardCommand(9);
        addStandardCommand(0);
        
	int titleIndex;
	int cmdIndex;
        // Command 5 is added only when signed in; the title and header text ids then also depend
        // on the profiling and high-contrast flags.
        if (SyncController.signedIn) {
            addStandardCommand(5);
	    titleIndex = Flags.profiling && Settings.highContrast ? 186 : 187;
	    cmdIndex = Flags.profiling && Settings.highContrast ? 529 : 526;
	} else {
            titleIndex = 188;
            cmdIndex = 530;
        }

        setTitle(StringTable.getStringReplacedWith(titleIndex, "<app_name>", ServerConfig.appName),-1);

        menuList.setLabelChars(StringTable.decodeString(261), 0);
        menuList.layoutItem(1,0,3,0);
	menuList.horizontalPadding += 6;
	menuList.spaceBefore2 += 15;

	// lastTarget is set from owner.appName, then the list value is cleared; the next selection
	// overwrites lastTarget.
	lastTarget = owner.appName;
	menuList.setValue((String)null);
	
        header.layoutItem(1,0,5,0);
        header.setLabelLayout(width>>2,-1);
        header.setTextWithLines(StringTable.getString(cmdIndex),1,-1);
    }

    public final void onLayoutChanged()
    {
        atFirst = (getFocusItem().index == 0);
    }
    
    public final void onDismiss() {
        selectById(1,false);
    }
    
    /**
     * The item in slot 0 moves the cursor; every other command, standard ones included, sends the
     * current list value to selectTarget.
     */
    public final void onCommand(CommandItem item) {
	    if (item == items[0]) {
                controller.setCursor(100,0);
		return;
	    }
	    lastTarget = menuList.value;
	    owner.selectTarget(lastTarget);
    }
    
    protected final void onItemFocused(Element focusItem)
    {
	switch(focusItem.index)
	{
            // Focusing the text row (0) or the list (1) sends the list value the same way.
            case 0:
            case 1:
                lastTarget = menuList.value;
                owner.selectTarget( lastTarget );
                break;
            default:
                break;
        }
    }

    /**
     * Back goes to the base class only when signed in; otherwise the controller is flushed.
     */
    protected final void onBack() {
	if (SyncController.signedIn)
            super.onBack();
	else
            controller.flush();
    }
}
