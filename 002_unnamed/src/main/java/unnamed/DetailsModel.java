/*
 * Holds the data shown on a details screen for one AbstractPlace and opens that screen. If the item is
 * already enabled, init loads it and shows screen 102 at once. Otherwise init shows a fetch prompt
 * and asks GameController for the details, and onResult later completes the request
 * with the item or a text message. openDetail switches to screen 300 with this item selected.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class DetailsModel extends BaseItem implements StateListener, TextListener
{
    public PlaceRequester listener;
    public Image icon;
    public AbstractPlace item;
    public String title;
    public String subtitle;
    public String caption;
    /**
     * Character forms of the item's itemValue (bodyChars) and itemRank (titleChars), built by
     * UiUtils.formatCoordinate with format codes 1 and 0.
     */
    public char[] bodyChars;
    public char[] titleChars;
    public String footer;
    
    public DetailsModel(final int id, final AppController appController) {
        super(id, appController);
    }
    
    /**
     * Icon, caption, title and footer given here take priority; loadItem fills only the ones left
     * null.
     */
    public final void init(final AbstractPlace place, final String title, final Image icon, final String caption, final String footer, final PlaceRequester listener) {
        this.listener = listener;
        this.title = title;
        this.icon = icon;
        this.caption = caption;
        this.footer = footer;
        if (place.itemEnabled) {
            this.loadItem(place);
            super.owner.replaceScreen(102, this);
        }
        else {
            // The item is not loaded on this path; item stays unset until onResult is called.
            super.owner.fetch(this, StringTable.getString(131));
            ((GameController)super.owner).startSession(place.itemRank, place.itemValue, this);
        }
    }
    
    /**
     * Fills missing display fields from the item and turns empty strings into null, so later code
     * only needs to check for null.
     */
    private void loadItem(final AbstractPlace item) {
        this.item = item;
        if (this.icon == null) {
            this.icon = this.item.getImage(true);
        }
        if (this.caption == null) {
            this.caption = this.item.getHint();
        }
        boolean needsTitle = true;
        // For types 1, 3, 4, 8 and 10 the item's label is the subtitle and no title is taken from
        // the item. An empty label gives a null subtitle.
        switch (this.item.itemType) {
            case 1:
            case 3:
            case 4:
            case 8:
            case 10: {
                final String label = this.item.getLabel(false);
                this.subtitle = ((label.length() > 0) ? label : null);
                needsTitle = false;
                break;
            }
            default: {
                this.subtitle = null;
                break;
            }
        }
        if (this.title == null && needsTitle) {
            this.title = item.getDisplayText(false);
        }
        // Types 13 and 15 replace any subtitle with the item's title.
        if (this.item.itemType == 13 || this.item.itemType == 15) {
            this.subtitle = item.getTitle();
        }
        if (this.title != null && this.title.length() <= 0) {
            this.title = null;
        }
        if (this.caption != null && this.caption.length() <= 0) {
            this.caption = null;
        }
        if (this.footer != null && this.footer.length() <= 0) {
            this.footer = null;
        }
        this.titleChars = UiUtils.formatCoordinate(this.item.itemRank, (byte)0);
        this.bodyChars = UiUtils.formatCoordinate(((AbstractPlace)this.item).itemValue, (byte)1);
    }
    
    /**
     * Requires a loaded item; it becomes the game state's selected item before screen 300 opens.
     */
    public final void openDetail() {
        ((GameController)super.owner).gameState.defaultSet = this.item;
        super.owner.switchTo(300);
        PlacePicker.reselectItem(this.item);
    }
    
    /**
     * Cancels the pending details request and refreshes the owner, ignoring the changed flag.
     */
    public final void onStateChanged(final boolean changed) {
        ((GameController)super.owner).cancelRequest();
        super.owner.hasItem(1);
        super.owner.refresh();
    }
    
    public final void onResult(final AbstractPlace item) {
        this.loadItem(item);
        // Both callbacks turn sound off first. onResult(AbstractPlace) then opens the same screen 102 that init
        // uses for an enabled item.
        super.owner.toggleSound(false);
        super.owner.replaceScreen(102, this);
    }
    
    public final void onResult(final String text) {
        super.owner.toggleSound(false);
        super.owner.addEntry(null, text, 4);
    }
}
