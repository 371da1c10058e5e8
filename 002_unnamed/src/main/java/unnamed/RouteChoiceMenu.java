/*
 * Lists one row per list of a DirectionsSession and adds two command items. Command 0 opens screen
 * 505 for the focused list, creating it once and then reusing it. Command 1 sets the session's
 * next action and asks the RouteNavigator on screen 499 to navigate with that list's type.
 * Focusing a row forwards its index to the session, and dispose resets the session's next action
 * and dirty flag.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Menu over a DirectionsSession's lists: one row per list, plus two command items whose position in
 * items selects the action.
 */
public final class RouteChoiceMenu extends ChoiceList {
    private DirectionsSession menuData;
    private CommandItem[] items;
    private boolean useAltLabel;

    public RouteChoiceMenu(int width, BaseItem parent) {
        super(width, StringTable.getString(192), 1);
        items = null;
        // No code in this class changes useAltLabel, so init always picks label 494.
        useAltLabel = true;
        // Parent must be a DirectionsSession; any other BaseItem fails this cast with
        // ClassCastException.
        menuData = (DirectionsSession)parent;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        items = new CommandItem[2];
        items[0]= new CommandItem((short)361);
        if (useAltLabel) {
            items[1]= new CommandItem((short)494);
        } else {
            items[1]= new CommandItem((short)495);
        }
        for (int index = 0; index < 2; index++) {
            if (items[index] != null) {
                prependItem(items[index]);
            }
        }
        addStandardCommand(11);
        addStandardCommand(0);
        addStandardCommand(6);
        super.setCaptionId(291);
    }

    public final void refreshSelection() {
        super.clearItems();
        Element[] notices = new Element[menuData.lists.length];
        for (int i = 0; i < notices.length; i++) {
            // Bits 0x0E of the subtype choose the icon: subtype 4 gives image 81, subtype 1 gives
            // image 80.
            Image icon = (menuData.lists[i].subtype & 0x0E) > 0 ? ((GameController)controller).getImage2(81) : ((GameController)controller).getImage2(80);
            String label = menuData.lists[i].name;
            notices[i] = new Element(this, i, icon, label, 3);
        }
        // The rows are rebuilt from the session's current lists on every call.
        super.addItems(notices);
        super.refreshSelection();
    }

    public final void onCommand(CommandItem item) {
        RouteChoiceMenu selfMenu = this;
        Element focusItem = selfMenu.getFocusItem();
        // With nothing focused the index is -1, and both commands below are then ignored.
        short cursorIdx = (short)(focusItem == null ? -1 : focusItem.zOrder);
        int cmdID = -1;
        // Commands are matched by reference, so only the exact CommandItem objects made in
        // init are recognised.
        for (int ix = 0; ix < 2; ix++) {
            if (item == selfMenu.items[ix]) {
                cmdID = ix;
                break;
            }
        }
        // Only the two menu commands need a focused row; other commands reach super even with
        // nothing focused.
        if (cmdID >= 0 && cursorIdx < 0) {
            return;
        }
        switch (cmdID) {
            case 0:
                DirectionsSession dataE = menuData;
                short indexE = cursorIdx;
                DirectionsSession d0 = dataE;
                // onCommand and onItemFocused use the row's zOrder as the index into
                // menuData.lists.
                d0.currentList = d0.lists[indexE];
                // Screen 505 is created once, cached in d0.menu, and pushed again on every later
                // use.
                if (d0.menu == null) {
                    Screen sel = ((BaseItem)d0).owner.openScreen(505, d0);
                    d0.menu = sel;
                }
                ((BaseItem)d0).owner.pushScreen(d0.menu);
                return;
            case 1:
                DirectionsSession dataA = menuData;
                short indexA = cursorIdx;
                DirectionsSession d1 = dataA;
                // nextAction is set to 1 before navigating; dispose sets it back to 0.
                d1.state2.nextAction = 1;
                RouteNavigator nav2 = (RouteNavigator)((GameController)((BaseItem)d1).owner).getGameScreen(499);
                // The list's type, narrowed to a byte, is the code passed to navigateWithCode.
                int routeIdx = d1.lists[indexA].type;
                nav2.navigateWithCode((byte)routeIdx);
                return;
            default:
                super.onCommand(item);
                return;
        }
    }

    protected final void onItemFocused(Element item) {
        menuData.onSelect((byte)item.zOrder);
    }

    protected final void dispose() {
        // Closing the menu clears the session's action and its dirty flag before the base
        // disposal.
        menuData.state2.nextAction = 0;
        menuData.setDirty(false);
        super.dispose();
    }
}
