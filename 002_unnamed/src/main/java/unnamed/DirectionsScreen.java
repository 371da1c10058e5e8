/*
 * Shows a route-planning pane for one place: a header with the place's icon and address, a
 * current-location row, drive, walk and show-on-map buttons, and a menu of route commands. init
 * builds the buttons, sizes the address header and fills the menu. onShow resets the session's
 * current place, refreshes the location row and address, and focuses the drive button. Focusing a
 * button (onItemFocused) or choosing a menu command (onCommand) forwards to the
 * RoutePlanController in routeController, mostly as navigate calls with a mode number. The address
 * fields set in init are read by paintHeader and refreshed by layoutFromTop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectionsScreen extends ChoiceList 
{

    /**
     * Address text for the header, re-read from the controller in init and layoutFromTop;
     * addressFont is the font it is drawn with and addressIcon the image beside it.
     */
    private char[] addressChars;
    private TextFont addressFont;
    private Image addressIcon;
    /**
     * Header height: the taller of the icon and the font's line spacing, plus 3 pixels;
     * paintHeader centres the row on half of it.
     */
    private int addressHeight;
    /**
     * Menu commands in slots 0 to 6; onCommand maps a chosen item back to its slot, and slot 3 is
     * null when automatic routing is off.
     */
    private CommandItem[] menuItems;
    
    /**
     * Buttons by item index: 0 current location, 1 drive, 2 walk, 3 show on map; onItemFocused
     * switches on the same indices.
     */
    private LocationPickerItem[] navButtons;
    
    /**
     * Fallback image for the location row when the default place has no image of its own.
     */
    private Image locationIcon;
    
    public DirectionsScreen(int idx, BaseItem owner)
    {
        super(idx, null, 2);
        setTitle(StringTable.getString(236),-1);
        // The owner must be a RoutePlanController; any other BaseItem fails this cast at construction time.
        routeController = (RoutePlanController)owner;
        this.paddingMode = 0;
        this.growPercent = 0;
    }
    
    public final void init()
    {
        super.init();
        
        super.layoutViewport();

        locationIcon = ImageCache.loadImage("/i/general/my_location.png");
        
        navButtons = new LocationPickerItem[4];
        LocationPickerItem btn = null;
        
        // 'my current location' button
        btn = new LocationPickerItem(this,0);
        btn.layoutItem(2,0,0,0);
        // Draws the location row one pixel higher (one pixel less space before it).
        btn.spaceBefore2--;
        navButtons[0] = btn;
        
        // 'drive from' button
        btn = new LocationPickerItem(this,1);
        btn.layoutItem(1,0,1,0);
        btn.spaceBefore2 = 12;
        btn.setFlag(8,true);
        btn.setImageMirrored(ImageCache.loadImage("/i/general/nav_drive.png"),true);
        btn.setTextIndex(429,0,-1);
        navButtons[1] = btn;

        // 'walk from' button
        btn = new LocationPickerItem(this,2);
        btn.layoutItem(1,0,1,0);
        btn.spaceBefore2 = 12;
        btn.setFlag(8,true);
        btn.setImageMirrored(ImageCache.loadImage("/i/general/nav_walk.png"),true);
        btn.setTextIndex(AppSettings.getDisplayCode(),2,-1);
        navButtons[2] = btn;
        
        // 'show on map' button
        btn = new LocationPickerItem(this,3);
        btn.layoutItem(1,0,1,0);
        btn.spaceBefore2 = 12;
        btn.setFlag(8,true);
        btn.setImageMirrored(ImageCache.loadImage("/i/general/nav_show_on_map.png"),true);
        btn.setTextIndex(448,0,-1);
        navButtons[3] = btn;
        
        // Equalize button widths.
        int maxBtnWidth = 0;
        for(int i = 1 ; i < 4 ; i++) {
            if(navButtons[i] != null && maxBtnWidth < navButtons[i].getContentWidth()) {
                maxBtnWidth = navButtons[i].getContentWidth();
            }
        }
        if(maxBtnWidth < 2*width/3) {
            maxBtnWidth = 2*width/3;
        }
        for(int i = 1 ; i < 4 ; i++) {
            if(navButtons[i] != null) {
                navButtons[i].setWidthAndX(maxBtnWidth,-1);
            }
        }
        
        // Add buttons.
        for(int i = 0 ; i < 4 ; i++) {
            if(navButtons[i] != null) {
                appendItem(navButtons[i]);
            }
        }
        
        // Build address text.
        addressChars = UiUtils.processChars(controller.getChars(false,1));
        addressIcon = controller.getIcon();
        
        // The large font is tried only when the free space left after the buttons exceeds its line
        // spacing.
        int availableSpace = this.computeFreeSpace();

        if(availableSpace > ServerConfig.largeFont.spacing) {
            addressFont = ServerConfig.largeFont;
        } else {
            addressFont = ServerConfig.smallFont;
        }
        
        int availableWidth = this.width;
        
        // Falls back to the small font when text plus icon, with one pixel between them, would not
        // fit the screen width.
        if(addressFont.measureChars(addressChars) > availableWidth-addressIcon.getWidth()-1) {
            addressFont = ServerConfig.smallFont;
        }
        
        addressHeight = addressIcon.getHeight();
        
        if(addressFont.spacing > addressHeight) {
            addressHeight = addressFont.spacing;
        }
        addressHeight += 3;
        
        // The header height goes to scrollBy once per init; layoutFromTop can later change the
        // font but never recomputes addressHeight.
        scrollBy(addressHeight);
        
        final byte menuItemCount = 7;
        
        // Slots 0 to 5 take string-table ids; slot 6 has literal text, and growItems keeps its
        // check mark equal to the offline-mode setting.
        menuItems = new CommandItem[menuItemCount];
        menuItems[0] = new CommandItem((short) 449);
        menuItems[1] = new CommandItem((short) 450);
        menuItems[2] = new CommandItem((short) 361);
        menuItems[3] = new CommandItem((short) 358);
        menuItems[4] = new CommandItem((short) 359);
        menuItems[5] = new CommandItem((short) 435);
        menuItems[6] = new CommandItem("Drive from");
        
        menuItems[2].position = 2;
        
        // With automatic routing off slot 3 stays null; the prepend loop skips it, and no shown
        // menu item maps to index 3 in onCommand.
        if (!Settings.autoRoute)
            menuItems[3] = null;
        
        addStandardCommand(6);
        // Prepends slots 0 to 4 (menuItemCount-2 is 5), then slot 5, standard command 11, slot 6
        // and standard commands 10 and 0.
        for(int i = 0 ; i < menuItemCount-2 ; i++) {
            if(menuItems[i] != null) {
                prependItem(menuItems[i]);
            }
        }
        prependItem(menuItems[5]);
        addStandardCommand(11);
        prependItem(menuItems[6]);
        addStandardCommand(10);
        addStandardCommand(0);
    }
    
    protected final void paintHeader(Graphics g)
    {
        // Draw top separator line.
        g.drawLine(0,0,this.width,0);
        
        // Draw address text.
        Image i = Image.createImage(this.addressIcon);
        int ty = 0;
        // ty is the vertical middle of the header row; the icon is drawn VCENTER on it.
        ty += this.addressHeight>>1;
        
        char[] t = this.addressChars;
        
        int x;
        
        int w = this.addressFont.measureChars(t);
        w += i.getWidth()+2;
        
        // Centres icon and text as one block; the shift applies after the subtraction. A 240-pixel
        // screen, 150-pixel text and 20-pixel icon give w = 172 and x = (240-172)>>1 = 34.
        x = this.width-w>>1;
        
        // Right-to-left puts the icon at the block's left edge and right-aligns the text to its
        // right edge (anchor 24, RIGHT|TOP); otherwise the icon is right-anchored and the text
        // starts at x (anchor 20, LEFT|TOP). Subtracting half the font spacing centres the text on
        // ty like the icon.
        if(ServerConfig.rightToLeft) {
            g.drawImage(i,x,ty,Graphics.LEFT+Graphics.VCENTER);
            this.addressFont.drawChars(t,g,x+w,ty-(this.addressFont.spacing>>1),24);
        } else {
            g.drawImage(i,x+w,ty,Graphics.RIGHT+Graphics.VCENTER);
            this.addressFont.drawChars(t,g,x,ty-(this.addressFont.spacing>>1),20);
        }
    }

    /**
     * Set from the owner in the constructor; every button and command action goes through it and
     * its session's default and initial places.
     */
    private RoutePlanController routeController;
    
    public final void onShow()
    {
        // Restoring currentSet to initialSet before applyState makes each showing start from the
        // session's initial place.
        routeController.session.currentSet = routeController.session.initialSet;
        
        routeController.applyState();
        
        final DirectionsScreen self = this;
        
        LocationPickerItem btn = navButtons[0];
        RoutePlanController session = routeController;
        // The location row takes the default place's image, choosing a variant by whether the
        // route state's flags equal 1, and falls back to locationIcon; the text offset is -1 only
        // when both images are null.
        final Image icon = session.session.defaultSet.getImage(session.state.flags == 1);
        
        session = routeController;
        final String text = self.controller.formatSet(session.session.defaultSet, false, 2, 2);
        
        final Image icon1;
        btn.setImageMirrored((icon1 = (icon == null) ? self.locationIcon : icon), true);
        btn.setTextWithLines(text,0,(icon1 == null) ? -1 : 0);

        // Address and walk-button text are refreshed on every show so they use the values current
        // when the pane appears.
        layoutFromTop();
        navButtons[2].setTextIndex(AppSettings.getDisplayCode(),2,-1);
        
        // Focus goes to the drive button each time the pane shows.
        setFocus(navButtons[1],false);
        
        growItems();
    }
    
    /**
     * Acts only when some item has focus: copies the offline-mode setting into slot 6's check mark
     * and republishes the commands.
     */
    private void growItems()
    {
        Element focusItem;
        
        if((focusItem = getFocusItem()) == null) {
            return;
        }
        
        CommandItem menuItem = menuItems[6];
        menuItem.checked = AppSettings.offlineMode;
        
        publishCommands();
    }
    
    protected final void onLayoutChanged()
    {
        growItems();
    }
    
    /**
     * Focusing a button runs its action directly; indices without a case do nothing.
     */
    protected final void onItemFocused(Element focusItem)
    {
        switch(focusItem.index)
        {
            case 0:     // my location
                routeController.mode = 3;
                // The place picker (screen 601 of the owning GameController) is fetched once and
                // cached in pendingNav; mode 3 is set before the controller is pushed onto it.
                if(routeController.pendingNav == null) {
                    routeController.pendingNav = (PlacePicker)((GameController)routeController.owner).getGameScreen(601);
                }
                routeController.pendingNav.pushScreen(routeController);
                break;
            
            case 1:     // drive from
                // Uses mode 2 only while the GPS source is receiving (position 1); otherwise mode
                // 0.
                if(routeController.session.driver.getPosition() != 1) {
                    routeController.navigate(0,false,false);
                }
                else if (Flags.profiling && Settings.highContrast && AppSettings.hasCompass)
                    routeController.navigate(0,false,true);
                else {
                    // Reached only when the driver position is 1 and the profiling, high-contrast
                    // and compass conditions are not all true; when they all hold, mode 0 is used
                    // with the third argument true.
                    routeController.navigate(2,false,false);
                }
                break;
                
            case 2:     // walk from
                routeController.navigate(1,false,false);
                break;
                
            case 3:     // show on map
            {
                GameController controller = (GameController)routeController.owner;
                // For the initial place, checkRecordTimed(true) must pass before navigating; a
                // place of itemType -1 instead adds entry text 77 and stops.
                if(routeController.session.defaultSet == routeController.session.initialSet) {
                    if(!controller.checkRecordTimed(true)) {
                        return;
                    }
                } else if(routeController.session.defaultSet.itemType == -1) {
                    controller.addEntry(null, StringTable.getString(77), 4);
                    return;
                }
                controller.navigateTo(routeController.session.defaultSet);
                break;
            }

            default:
                break;
        }
    }
    
    /**
     * Reapplies the route state, then refreshes the address and relays out only when state.flags
     * differs from the stored index, which is updated to match; repeated calls with the same flags
     * do no layout.
     */
    public final void onRouteChanged()
    {
        routeController.applyState();

        boolean flag = routeController.index != routeController.state.flags;

        if(flag) {
            routeController.index = routeController.state.flags;
        }
        if(flag) {
            layoutFromTop();
            relayout();
        }
    }
    
    // Refreshes the address text and falls back to the small font if it does not fit.
    private void layoutFromTop()
    {
        addressChars = UiUtils.processChars(controller.getChars(false,1));
        addressIcon = controller.getIcon();
        // Unlike init it never switches back to the large font, so once small the address stays
        // small for this screen.
        if(addressFont.measureChars(addressChars) > this.width-addressIcon.getWidth()-1) {
            addressFont = ServerConfig.smallFont;
        }
    }
    
    /**
     * Resets the route places in the controller and clears the route controller's busy flag before
     * the base class disposes the screen.
     */
    protected final void dispose()
    {
        ((GameController)(controller)).resetRoutePlaces();
        routeController.busy = false;
        super.dispose();
    }

    public final void onCommand(CommandItem item)
    {
        // The item is matched to its slot by identity; an item not found keeps code -1 and goes to
        // the base class.
        int code = -1;
        for(int i = 0 ; i < menuItems.length ; i++) {
            if(item == menuItems[i]) {
                code = i;
                break;
            }
        }
        
        switch(code)
        {
            case 0:
                routeController.navigate(0,false,false);
                break;
            
            case 1:
                routeController.navigate(3,false,false);
                break;
            
            case 2:
            {
                // Commands 2 and 4 share the show-on-map guard: the initial place needs a passing
                // record check (timed for 2, fast for 4), and itemType -1 adds entry text 77 and
                // stops.
                RoutePlanController session1 = this.routeController;
                AbstractPlace source;
                if((source = session1.session.defaultSet) == session1.session.initialSet) {
                    if(!((GameController)session1.owner).checkRecordTimed(true)) {
                        break;
                    }
                } else if(source.itemType == -1) {
                    session1.owner.addEntry(null, StringTable.getString(77), 4);
                    break;
                }
                session1.owner.applySet(source, session1);
                break;
            }
                
            case 3:
            {
                RoutePlanController session1 = this.routeController;
                String name = "";
                String subTitle = "";
                AbstractPlace source = session1.session.defaultSet;

                // Only place types 13 and 15 pass a display name; other types send an empty name,
                // and the subtitle is always empty.
                if(source.itemType == 13 || source.itemType == 15) {
                    name = source.getDisplayText(false);
                }
                
                ((GameController)session1.owner).matchesSet(name,subTitle,source);
                break;
            }
                
            case 4:
            {
                RoutePlanController session1 = this.routeController;
                GameController controller2 = (GameController)session1.owner;
                
                if(session1.session.defaultSet == session1.session.initialSet) {
                    if(!controller2.checkRecordFast(true)) {
                        break;
                    }
                } else if(session1.session.defaultSet.itemType == -1) {
                    controller2.addEntry(null, StringTable.getString(77), 4);
                    break;
                }
                controller2.openLocationFor(session1.session.defaultSet,session1.level);
                break;
            }
                
            case 5:
                // Mode 2 with the second argument true, plus the third argument true under the
                // same profiling, high-contrast and compass condition as the drive button.
                if (Flags.profiling && Settings.highContrast && AppSettings.hasCompass)
                    routeController.navigate(2,true,true);
                else
                    routeController.navigate(2,true,false);
                break;
                
            case 6:
                routeController.navigate(4,false,false);
                break;
                
            default:
                super.onCommand(item);
                break;
        }
    }
}
