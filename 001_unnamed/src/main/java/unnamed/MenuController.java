package unnamed;

/**
 * Item list of a ListController that shows groups of items as tabs: a TabStrip heads the list
 * with one tab per WidgetGroup, and below it stand the items of the group whose tab is chosen.
 */
public final class MenuController extends FormItemList {
    private final TabStrip tabs;

    public MenuController(CommandMenu2 owner, WidgetModel overlay) {
        super(owner, overlay);
        tabs = new TabStrip(null, overlay);
        addItem(tabs, false);
    }

    /**
     * Adds a tab for the group; the group is shown when select is true or when it is the first.
     */
    public final void setMenu(WidgetGroup group, boolean select) {
        boolean first = getItemCount() == 1;
        tabs.addItem(group, select);
        if (select || first) {
            applyMenu(group);
        } else {
            rebuild();
        }
    }

    /**
     * Shows the items of the group below the tabs in place of the ones shown before.
     */
    public final void applyMenu(WidgetGroup group) {
        layoutLocked = true;
        while (getItemCount() > 1) {
            setSelected(getItem(getItemCount() - 1));
        }
        if (group.widgets != null) {
            for (int i = 0; i < group.widgets.size(); i++) {
                addItem((Item) group.widgets.elementAt(i), false);
            }
        }
        layoutLocked = false;
        rebuild();
        setSelection(1, 1);
    }
}
