/*
 * Keeps a list of ManeuverRow entries in step with the owning PathSearchTask. refresh reads the
 * owner's flag bits: bit 1 clears everything and resets the flags; bits 2 and 4 add a row built
 * from the owner's pathState, appended or inserted after the first entry; bit 8 removes the first
 * entry and marks the task stalled. updateSelection highlights a row by comparing the engine's
 * position with each row's index2. init creates the entries vector, so refresh and updateSelection
 * rely on it having run.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Scrolling list of route entries built from the owner's current path state;
 * each entry shows an icon and its text.
 */
public final class EntryListScreen extends ChoiceList {
    /**
     * Provides the path state, the flag bits read by refresh, and the game that receives
     * selections.
     */
    private PathSearchTask      owner;
    /**
     * Rows in the order they were built; firstElement is the anchor that bit 4 inserts after and
     * bit 8 removes.
     */
    private Vector              entries;
    /**
     * zOrder of the focused row, or -1 when none; onShow and refresh restore focus to it.
     */
    private int                 selectedIndex;

    public EntryListScreen(int id, BaseItem owner) {
        super(id, StringTable.getString(164), 1);
        this.owner = (PathSearchTask) owner;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        this.entries = new Vector(10);
        this.selectedIndex = -1;
        this.setTitle(StringTable.getString(164), -1);
        this.addCommand(6);
        this.enabled = false;
    }

    protected final void onShow() {
        this.owner.start();
        if (this.selectedIndex >= 0) {
            this.focusById(this.selectedIndex, true);
        }
    }

    public final void updateSelection() {
        int sessionPos = this.owner.game.engine.bufferA.weight;
        // A position of 0 or less leaves the list untouched.
        if (sessionPos <= 0) {
            return;
        }
        ManeuverRow listItem = null;
        // Starts at 1, so the first entry is never highlighted here. Each row is cleared until the
        // first one with sessionPos >= index2 - 15: position 90 selects a row with index2 100 (85)
        // but skips one with 110 (95).
        for (int i = 1; i < this.entries.size(); i++) {
            listItem = (ManeuverRow) this.entries.elementAt(i);
            listItem.setSelected(false);
            if (sessionPos < listItem.index2 - 15) continue;
            listItem.setSelected(true);
            // Focus moves only when the chosen row changes.
            if (this.selectedIndex != listItem.zOrder) {
                this.focusById(listItem.zOrder, true);
                this.selectedIndex = listItem.zOrder;
            }
            break;
        }
        this.relayout();
    }

    public final void refresh() {
        // Bit 1 overrides the rest: flags is reset to 0 and the method returns before any other
        // bit is read.
        if ((this.owner.flags & 1) != 0) {
            if (this.entries != null) {
                this.entries.removeAllElements();
            }
            this.clearItems();
            this.selectedIndex = -1;
            this.owner.flags = 0;
            return;
        }
        // Bits 2, 4 and 8 are not cleared here, and all of them may apply in one call.
        if ((this.owner.flags & 2) != 0) {
            this.onStateChanged(true);
            this.clearFocus(false);
        }
        if ((this.owner.flags & 4) != 0) {
            this.onStateChanged(false);
            this.clearFocus(false);
        }
        if ((this.owner.flags & 8) != 0) {
            this.removeItem((ManeuverRow) this.entries.firstElement());
            this.owner.stalled = true;
        }
        if (this.selectedIndex >= 0) {
            this.focusById(this.selectedIndex, true);
        }
        this.relayout();
    }

    private void onStateChanged(boolean append) {
        int width = this.getViewportWidth(false);
        ParseState state = this.owner.pathState;
        // No row is added when the owner has no pathState.
        if (state != null) {
            Image image;
            // Active states take their icon from the current screen's POI icons, others from
            // MainHandler's maneuver icons through the task's cache.
            if (state.active) {
                image = ((GameController) this.owner.owner).currentScreen.getPoiIcon(state.count, true);
            } else {
                PathSearchTask task = this.owner;
                int count = state.count;
                Hashtable hashtable = task.cache;
                boolean useCache = true;
                GameController controller = (GameController) task.owner;
                image = MainHandler.getManeuverIcon(count, hashtable, useCache);
            }
            char[] formatted = UiUtils.formatNumber(AppSettings.isFastestMode(), state.start, (byte) 1, ' ', false);
            char[] label = UiUtils.processChars(formatted);
            ManeuverRow listItem = new ManeuverRow(width, image, new String(label), state.text, state.matchIndex, state.end);
            this.entries.addElement(listItem);
            // Appending also sets the owner's pendingSearch; the other path places the row right
            // after the first entry.
            if (append) {
                this.owner.pendingSearch = true;
                listItem.setSelected(false);
                this.appendItem(listItem);
            } else {
                this.insertItemAfter((ManeuverRow) this.entries.firstElement(), listItem);
            }
        }
    }

    protected final void onLeft(int command) {
        // Only command 2 is forwarded, and only when the task has a game; onRight below does the
        // same for the next layer.
        if (command == 2) {
            PathSearchTask task = this.owner;
            if (task.game != null) {
                task.game.notifyPreviousLayer(this.getId());
            }
        }
    }

    protected final void onRight(int command) {
        if (command == 2) {
            PathSearchTask task = this.owner;
            if (task.game != null) {
                task.game.notifyNextLayer(this.getId());
            }
        }
    }

    protected final void onBack() {
        this.owner.game.notifyLayer(AppSettings.getPreferredMode());
    }
}
