/*
 * Base of the hit list (screen 27, "Treffer"; CanvasSelectHitList through CommandScreen). On each
 * visit it builds the list from the reply of the last search (NavigationController.getRouteQuery):
 * per slot of the reply a header with the slot's title, the hits (LocationInfo, primary buffer)
 * and the search areas offered instead (SearchArea, secondary buffer). It keeps what each row
 * stands for, so the commands act on the focused row, and it puts the focus back on the row whose
 * label CommandScreen remembered (selectedLabel) when the list is built again.
 *
 * The row and list commands that CommandScreen does not dispatch have their own listener here:
 * listCommand and addCommand (the default of a hit with or without a position) show the hit's
 * details (mode 9),
 * searchCommand searches near a hit (search form, 8), exitCommand (hits with flag 4, the server's)
 * fetches the details and opens the favourite form (mode 19), selectCommand (flag 2) makes the hit
 * the route's destination (route planner, 3), sendCommand sends it (24), mapCommand shows the
 * focused hit on the map and settingsCommand opens the settings (4).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class AbstractListBuilder extends BaseScreen4 implements CommandListener {

    /** Label of the row that had the focus when the last command came. */
    protected String selectedLabel;

    /** What each built row stands for: a LocationInfo, a SearchArea, or null for a header. */
    private final Vector rows = new Vector();

    /** Label of each built row, in the order of rows. */
    private final Vector rowLabels = new Vector();

    /** Slot of the reply that each row comes from. */
    private final Vector rowSlots = new Vector();

    private final CommandListener hitCommands = new CommandListener() {
        public void commandAction(Command command, Displayable d) {
            hitAction(command);
        }
    };

    protected final Command settingsCommand = new ListenerCommand(StringTable.get((short) 94), 1, 2, hitCommands);
    protected final Command mapCommand = new ListenerCommand(Labels.map, hitCommands);
    protected final Command listCommand = new ListenerCommand(Labels.viewCommand, hitCommands);
    protected final Command searchCommand = new ListenerCommand(Labels.startCommand, hitCommands);
    protected final Command addCommand = new ListenerCommand(Labels.viewCommand, hitCommands);
    protected final Command exitCommand = new ListenerCommand(Labels.save, hitCommands);
    protected final Command selectCommand = new ListenerCommand(Labels.route, hitCommands);
    protected final Command sendCommand = new ListenerCommand(Labels.sendCommand, hitCommands);

    /** Index of the focused row among the rows built here, -1 for none. */
    protected abstract int getActionCode();

    /** Puts the focus on a row built here. */
    protected abstract void setSelection(int row);

    protected abstract void appendEntry(LocationInfo hit);

    protected abstract void appendItem(String name, String label, String imageCode);

    protected abstract void appendLabel(String text);

    /**
     * Builds the rows from the reply of the last search; the subclass has emptied its list first.
     */
    public void onEnter() {
        rows.removeAllElements();
        rowLabels.removeAllElements();
        rowSlots.removeAllElements();
        Catalog reply = context.getRouteQuery();
        if (reply == null) {
            return;
        }
        int focus = -1;
        for (int slot = 0; slot < reply.primaryBuffers.length; slot++) {
            Vector hits = reply.primaryBuffers[slot];
            Vector areas = reply.secondaryBuffers[slot];
            boolean hasHits = hits != null && hits.size() > 0;
            if (!hasHits && (areas == null || areas.size() == 0)) {
                continue;
            }
            String title = reply.layout.getTitle(slot);
            addRow(null, title, slot);
            appendLabel(title);
            Vector items = hasHits ? hits : areas;
            for (int i = 0; i < items.size(); i++) {
                Object item = items.elementAt(i);
                if (item instanceof LocationInfo) {
                    LocationInfo hit = (LocationInfo) item;
                    addRow(hit, hit.getName(), slot);
                    appendEntry(hit);
                } else if (item instanceof SearchArea) {
                    SearchArea area = (SearchArea) item;
                    addRow(area, area.label, slot);
                    appendItem(area.label, area.detail, reply.layout.getQuery(slot));
                } else {
                    continue;
                }
                if (focus < 0 && selectedLabel != null && selectedLabel.equals(rowLabels.lastElement())) {
                    focus = rows.size() - 1;
                }
            }
        }
        if (focus >= 0) {
            setSelection(focus);
        }
    }

    private void addRow(Object item, String label, int slot) {
        rows.addElement(item);
        rowLabels.addElement(label);
        rowSlots.addElement(new Integer(slot));
    }

    private Object currentRow() {
        int row = getActionCode();
        return row >= 0 && row < rows.size() ? rows.elementAt(row) : null;
    }

    /** Label of the focused row, or null. */
    protected final String getLabel() {
        int row = getActionCode();
        return row >= 0 && row < rowLabels.size() ? (String) rowLabels.elementAt(row) : null;
    }

    protected final void goBack() {
        goBackAction();
    }

    /**
     * The focused row is chosen: a hit becomes the start or destination the route planner asked
     * for (selection mode 1 or 2), otherwise its details are fetched; a search area makes the
     * search again within that area (mode 1, as the area list ResultListScreen does).
     */
    protected final void selectCurrent() {
        Object item = currentRow();
        if (item instanceof SearchArea) {
            Catalog reply = context.getRouteQuery();
            int row = getActionCode();
            int slot = ((Integer) rowSlots.elementAt(row)).intValue();
            reply.cursor = slot;
            reply.lastIndex = slot;
            reply.maxSize = reply.secondaryBuffers[slot].indexOf(item);
            context.setMode(1);
            navigator.handleAction(13, true);
        } else if (item instanceof LocationInfo) {
            int mode = context.getSelectionMode();
            if (mode == 1) {
                context.getRouteTimer().setStartPoint((LocationInfo) item);
            } else if (mode == 2) {
                context.getRouteTimer().setEndPoint((LocationInfo) item);
            } else {
                fetchDetails((LocationInfo) item, 9);
                return;
            }
            context.setSelectionMode(0);
            navigator.handleAction(3, true);
        }
    }

    /** Stops the requests of the search that are still pending. */
    protected final void cancelPendingRequests() {
        context.releaseSelectedItems();
    }

    /** Builds the list again from what the search has brought so far. */
    protected final void rebuildList() {
        onEnter();
    }

    /** Makes the same search again. */
    protected final void restartScreen() {
        if (context.buildRouteQuery() != null) {
            context.setMode(0);
            navigator.handleAction(13, true);
        }
    }

    protected final void showOptions() {
        navigator.handleAction(4, true);
    }

    /** Opens the focused row as its default command does. */
    protected final void editItem() {
        Object item = currentRow();
        if (item instanceof LocationInfo && !((LocationInfo) item).isDetailed()) {
            fetchDetails((LocationInfo) item, 9);
        } else {
            selectCurrent();
        }
    }

    protected final void showHelp() {
        navigator.handleAction(29, false);
    }

    /**
     * Opens what mode 9 (the POI's details, screen 14) or mode 19 (the favourite form, 6) shows
     * for a hit of the server, as the wait screen does after the request: a POI whose details
     * have not come yet is asked about first (poi_info_request, wait screen 13). The other hits
     * of the server have no details to ask for and go to the details or the favourite form as
     * they are; a hit of the phone's own (a landmark) is shown on the map instead of the details.
     */
    private void fetchDetails(LocationInfo hit, int mode) {
        if (mode == 19) {
            context.setCurrentPosition(hit);
        }
        if (hit instanceof LocalizedRecord && ((LocalizedRecord) hit).translations == null) {
            context.setLocationListener((SearchHit) hit);
            context.setMode(mode);
            navigator.handleAction(13, true);
        } else if (hit instanceof SearchHit) {
            context.setLocationListener((SearchHit) hit);
            navigator.handleAction(mode == 19 ? 6 : 14, true);
        } else {
            showOnMap(hit);
        }
    }

    private void showOnMap(LocationInfo hit) {
        if (hit.isDetailed()) {
            context.getEngineWrapper().setLocation(hit.getHeight(), hit.getWidth());
            navigator.handleAction(43, true);
        }
    }

    private void hitAction(Command command) {
        selectedLabel = getLabel();
        if (command == settingsCommand) {
            showOptions();
            return;
        }
        Object item = currentRow();
        if (!(item instanceof LocationInfo)) {
            return;
        }
        LocationInfo hit = (LocationInfo) item;
        if (command == mapCommand) {
            showOnMap(hit);
        } else if (command == addCommand || command == listCommand) {
            fetchDetails(hit, 9);
        } else if (command == exitCommand) {
            fetchDetails(hit, 19);
        } else if (command == searchCommand) {
            context.setCurrentItem(hit, -1L);
        } else if (command == selectCommand) {
            context.getRouteTimer().setEndPoint(hit);
            navigator.handleAction(3, true);
        } else if (command == sendCommand) {
            context.setCurrentPosition(hit);
            navigator.handleAction(24, true);
        }
    }
}
