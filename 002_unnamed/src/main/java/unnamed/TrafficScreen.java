/*
 * Forwards picked items and entered text to the owning controller after turning sound off. A state
 * change cancels the owner's request, which needs the owner to be a GameController.
 */
package unnamed;

public final class TrafficScreen extends BaseItem implements StateListener, TextListener {
    public RecordState menuModel;
    public NavigationSession listModel;

    public TrafficScreen(int id, AppController controller) {
        super(id, controller);
        this.menuModel = new RecordState();
    }

    public final void onResult(AbstractPlace item) {
        super.owner.toggleSound(false);
        // Passes the item's itemText when it is non-empty, otherwise its full label.
        super.owner.matchesSet(item.getDisplayText(true), null, item);
    }

    public final void onResult(String text) {
        super.owner.toggleSound(false);
        super.owner.addEntry(null, text, 4);
    }

    public final void onStateChanged(boolean changed) {
        ((GameController) super.owner).cancelRequest();
        super.owner.hasItem(1);
        super.owner.refresh();
    }
}
