/*
 * Screen item whose owner is a GameController. Each tick it copies route info from the
 * controller's game state and clears the current selection. setSelection either shows a dialog
 * with the selection label or passes the ids to the SyncController screen 211; an empty id array
 * adds a message entry instead. handleCommand removes screen 209 or 208 depending on flag 26 and
 * the selection state.
 */
package unnamed;

public final class RouteSelectScreen extends BaseItem implements Refreshable {

    public GameSettings routeInfo;
    public ItemData selection;
    public int selectedIndex;
    public String title;
    public String subtitle;
    private int[] selectedIds;

    public RouteSelectScreen(int id, AppController sctrl) {
        super(id, sctrl);
    }

    public final void onTick() {
        super.onTick();
        // The owner must be a GameController, or this cast fails.
        routeInfo = ((GameController) super.owner).gameState;
        selection = null;
        selectedIndex = -1;
        selectedIds = null;
        // title and subtitle change only when the new value is non-null; otherwise the previous
        // text stays.
        if (routeInfo.label != null) {
            title = routeInfo.label;
        }
        if (routeInfo.tag != null) {
            subtitle = routeInfo.tag;
        }
    }

    public final void setSelection(int[] ids, boolean isLongSelection) {
        SyncController sctrl;
        this.selectedIds = ids;
        if (ids.length > 0) {
            // The dialog is shown only outside fullscreen, for a long selection, and with a
            // non-empty label; selection must be non-null whenever this is reached with
            // isLongSelection true.
            if (!Settings.fullscreen && isLongSelection && selection.label != null && !selection.label.equals("")) {
                super.owner.showDialogAt(selection.label, this, false, (short) 362, (short) 363, ServerConfig.mediumFont);
            } else {
                sctrl = (SyncController) ((GameController) super.owner).getGameScreen(211);
                sctrl.applySelection(ids);
            }
        } else {
            super.owner.addEntry(null, StringTable.getString(119), 4);
        }
    }

    public final void handleCommand(Element e) {
        if (e != null) {
            // With flag 26, a null selection does nothing, an unselected one removes screen 209,
            // and a selected one falls through to remove 208. Without flag 26, screen 208 is
            // removed directly.
            if (e.hasFlag(26)) {
                if (selection == null) {
                    return;
                }
                if (!selection.selected) {
                    super.owner.removeScreen(209);
                    return;
                }
            }
            super.owner.removeScreen(208);
        }
    }

    public final void onStart() {
        super.owner.hasFlag(1);
        // selectedIds is cleared on every tick, so the selection is only reapplied when
        // setSelection ran since.
        if (selectedIds != null) {
            // Replaying with isLongSelection false skips the dialog, so non-empty ids go straight
            // to the SyncController.
            setSelection(selectedIds, false);
        }
    }

    public final void onStop() {
        super.owner.hasItem(1);
    }
}
