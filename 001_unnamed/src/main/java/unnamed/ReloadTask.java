package unnamed;

/**
 * Fills a SelectableMenu (the city picker) off the UI thread: first the row that opens the
 * entry of a new name, then the recently chosen places (dynamicItems), then the places of the
 * current region list (fixedItems). Sets menuOffset to the index of the first fixed row.
 */
final class ReloadTask implements Runnable {
    private final SelectableMenu menu;

    ReloadTask(SelectableMenu menu) {
        this.menu = menu;
    }

    public final void run() {
        SelectableMenu m = this.menu;
        m.fixedItems = BaseScreen4.context.getRegionList();
        m.addRecord(StringTable.get((short) 457), null);
        int recent = 0;
        if (m.dynamicItems != null) {
            recent = m.dynamicItems.length;
            for (int i = 0; i < recent; i++) {
                m.addEntry(m.dynamicItems[i]);
            }
        }
        m.menuOffset = 1 + recent;
        if (m.fixedItems != null) {
            for (int i = 0; i < m.fixedItems.length; i++) {
                m.addEntry(m.fixedItems[i]);
            }
        }
    }
}
