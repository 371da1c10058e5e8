/*
 * Shows the addresses returned by a PlacePicker as a selectable list and maps seven soft commands
 * onto calls on that picker. init builds the commands once, and onShow installs them. When the
 * picker has flagged a refresh, onShow rebuilds the list through reload, which also enables or
 * disables every command depending on whether the picker returned addresses. Focusing a row, and
 * most commands, pass the focused row index back to the picker, or -1 when nothing has focus.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// ADDRESS SELECTION LIST
public final class AddressListScreen extends ChoiceList {
    /**
     * Cast in the constructor, so the parent passed in must be a PlacePicker or construction
     * fails with a ClassCastException.
     */
    private PlacePicker game;
    /**
     * Command slots in a fixed order; a slot's index picks the picker action in onCommand. Slot 4
     * is null when extras are off.
     */
    private CommandItem[] items;

    public AddressListScreen(int id, BaseItem parent) {
        super(id, ServerConfig.appName, 1);
        game = (PlacePicker)parent;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        short[] labels = new short[] {
            460,
            378,
            436,
            361,
            358,
            359,
            371
        };
        items = new CommandItem[7];
        for(int i=0; i<labels.length; i++) {
            items[i] = new CommandItem(labels[i]);
        }
        // Slot 4 exists only with extras on, and every later loop checks for null, so the slot is
        // simply left out.
        if (!Colors.useExtras) {
           items[4] = null; 
        } else {
            items[4].position = 1;
        }
    }
    
    public final void refreshSelection() {
        super.refreshSelection();    
        reload();
    }
        
    public final void refresh() {
        clearItems();
    }
    
    public final void reload() {
        clearItems();
        setTitle(game.title, -1);
        super.setCaptionId(game.titleId);
        AbstractPlace[] addresses = game.getItems();
        if (addresses != null) {
            // The title is replaced only when it is string 160. The new title comes from string
            // 158, with the address count passed for its <ADDRS_FOUND> token, for example "3" for
            // three results.
            if (game.title.equals(StringTable.getString(160))) {
                char[] text = StringTable.getStringIfPresent(158, "<ADDRS_FOUND>", String.valueOf(addresses.length));
                setTitle(new String(text), -1);
            }
            Element[] items2 = new Element[addresses.length];
            for(int i=0; i < addresses.length; i++) {
                AbstractPlace address = addresses[i];
                String label = address.getLabel(false);
                Image icon = address.getImage(true);
                items2[i] = new Element(this, i, icon, label, 0);
            }
            addItems(items2);
            // A non-null array enables the commands even when it is empty; only a null result
            // disables them and sets string 161 as the title.
            for(int i=0; i<7; i++)

{
                if (items[i] != null)

{
                    items[i].enabled = true;
                }
            }
        } else {
            setTitle(StringTable.getString(161), -1);
            for(int i=0; i<7; i++)

{
                if (items[i] != null)

{
                    items[i].enabled = false;
                }
            }
        }
        clearFocus(true);
        super.refocus();
    }
    
    public final void onCommand(CommandItem item) {
        Element focused = getFocusItem();
        // Stays -1 when the command is not one of this screen's slots, which sends it to the
        // superclass through the default case.
        int itemNumber = -1;
        for (int i=0; i<7; i++)

{
            if (item == items[i])

{
              itemNumber = i;
              break;
            }
        }
        short selectedItem;
        if (focused != null)

{
            selectedItem = focused.index;        
        } else {
            selectedItem = -1;
        }
        switch(itemNumber)

{
            case 0:
                game.selectItem(selectedItem);
                break;
            case 1:
                game.activateItem(selectedItem);
                break;
            // Slot 2 is never installed by onShow and has no action here.
            case 2:
                break;
            case 3:
                game.applyItem(selectedItem);
                break;
            case 4:
                game.openItem(selectedItem);
                break;
            case 5:
                game.openDetail(selectedItem);
                break;
            case 6:
                game.promptItem(selectedItem);
                break;
            default:
                super.onCommand(item);
                break;
        }
    }
    
    protected final void onShow() {
        super.removeAllCommands();
        for(int i=0; i<7; i++)

{
            // Slots 2 and 6 and any null slot are skipped, except that slot 6 is added while the
            // picker is loading.
            if (i == 2 || i == 6 || items[i] == null)

{
                if( !(i==6 && game.loading)) {
                    continue;
                }
            }
            prependItem(items[i]);
        }
        addStandardCommand(11);
        addStandardCommand(0);
        addStandardCommand(6);
        // The flag is cleared after reloading, so each picker refresh rebuilds the list once.
        if (game.refreshed) {
         reload();
         game.refreshed = false;
        }
    }
    
    protected final void onBack() {
        controller.hasItem(1);
    }
    
    protected final void onItemFocused(Element item) {
        game.selectItem(item.index);
    }
    
}
