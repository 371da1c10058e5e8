/*
 * A list screen that keeps its items in the inherited canvasView, which handles every add, lookup,
 * clear and count. Both add methods return the item's position as the count minus one. While an
 * observer is registered, items passed to onItemAdded are also gathered in a collector that is
 * created on first use.
 */
package unnamed;

public class ComponentListScreen extends BaseScreen {

    private ItemObserver observer;
    private Collector itemHelper;

    /**
     * Create an empty list
     */
    public ComponentListScreen(TitleBar theApp, WidgetModel listStyle) {
        this(theApp, null, listStyle);
    }

    private ComponentListScreen(TitleBar theApp, UiComponent[] elements, WidgetModel listStyle) {
        super(theApp, listStyle, true);
    }

    /**
     * Add an item to the displayable.
     */
    public final int addItem(UiComponent item) {
        canvasView.addChild(item, true);
        // Returns the last index after the add, e.g. 0 for the first item put into an empty list.
        return canvasView.getCount() - 1;
    }

    public final int addItemWithOwner(UiComponent item, WidgetModel owner) {
        // The owner's style is applied before the item joins the view.
        item.applyStyle(owner);
        canvasView.addChild(item, true);
        return canvasView.getCount() - 1;
    }

    public final void clearItems() {
        canvasView.clearItems();
    }

    public final UiComponent getItem(int index) {
        return canvasView.getItem(index);
    }

    public final void setObserver(ItemObserver eventListener) {
        observer = eventListener;
    }

    public final int size() {
        return canvasView.getCount();
    }

    /**
     * Items are collected only while an observer is set, and the Collector is built on the first
     * such add.
     */
    protected final void onItemAdded(UiComponent newItem) {
        if (observer != null) {
            if (itemHelper == null) {
                itemHelper = new Collector();
            }
            itemHelper.add(newItem);
        }
    }
    
}
