/*
 * Base for a menu whose first row triggers action 32, followed by rows drawn from the context's
 * contact categories and then by fixedItems. The constructor copies the categories into
 * dynamicItems, and onEnter queues a ReloadTask on the voice data store. Subclasses supply the
 * rows and the selected index.
 */
package unnamed;

public abstract class SelectableMenu extends BaseScreen4 {
    ImageCache[] fixedItems;
    ImageCache[] dynamicItems;
    protected int menuOffset;

    public SelectableMenu() {
        screenMode = 8;
        menuOffset = 1;
        dynamicItems = null;

        if (context.getContactCategories() != null) {
            Collector collector = context.getContactCategories();
            dynamicItems = new ImageCache[collector.size];
            context.getContactCategories().toArray(dynamicItems);
        }
    }

    public final void onEnter() {
        ReloadTask reloadTask = new ReloadTask(this);
        // The priority passed is 1073741823, which is 2 to the power 30 minus 1.
        context.getVoiceDataStore().submitWithPriority(reloadTask, 1073741823);
    }

    protected abstract void addRecord(String title, String text);
    protected abstract void addEntry(ImageCache profile);

    /**
     * Row 0 runs action 32; rows 1 to menuOffset-1 pick dynamicItems[index-1] and remove that
     * category from the context; later rows pick fixedItems[index-menuOffset]. With menuOffset 3,
     * row 2 picks dynamicItems[1] and row 5 picks fixedItems[2]; with the initial menuOffset of 1,
     * only row 0 comes before the fixed rows.
     */
    protected final void selectCurrent() {
        int selectedIndex = getSelectedIndex();
        if (selectedIndex < menuOffset) {
            if (selectedIndex == 0) {
                navigator.handleAction(32, true);
                return;
            }
            context.setSelectedRegion(dynamicItems[selectedIndex - 1]);
            context.removeContactCategoryAt(selectedIndex - 1);
            goBackAction();
            return;
        }
        context.setSelectedRegion(fixedItems[selectedIndex - menuOffset]);
        goBackAction();
    }

    protected abstract int getSelectedIndex();
}
