package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Screen 14: the details of a server search hit (NavigationController.getLocationListener), as the
 * wait screen leaves them after poi_info_request (mode 9) or as the hit list finds them already
 * there. Rows as InfoScreen shows a favourite's: name (779), the location (1), then the server's
 * rows [label, value, info_type] but those marked "dont_show"; the first "url" row gives the URL
 * command. Commands: destination (or start while the route planner picks one), show on the map
 * (43), send (24), save as favourite (6), open the URL, back.
 */
public final class PoiInfoScreen extends BaseScreen4 implements CommandListener {
    private SearchHit hit;
    private String url;
    private CommandMenu2 menu = new CommandMenu2(new FormTitle(resources.get((short) 23)));
    private Command okCommand = new ListenerCommand(Labels.route, this);
    private Command pickCommand = new ListenerCommand(Labels.selectCommand, this);
    private Command mapCommand = new ListenerCommand(Labels.deleteCommand, this);
    private Command sendCommand = new ListenerCommand(Labels.sendCommand, this);
    private Command saveCommand = new ListenerCommand(Labels.save, this);
    private Command urlCommand = new ListenerCommand(resources.get((short) 518), 1, 5, this);
    private Command backCommand = new ListenerCommand(Labels.back, this);

    public PoiInfoScreen() {
        this.hit = context.getLocationListener();
        String location = this.hit.description;
        String[][] rows = null;
        if (this.hit instanceof LocalizedRecord) {
            LocalizedRecord record = (LocalizedRecord) this.hit;
            if (record.language != null) {
                location = record.language;
            }
            rows = record.translations;
        }
        addRow(resources.get((short) 779), this.hit.name);
        addRow(resources.get((short) 1), location);
        if (rows != null) {
            for (int i = 0; i < rows.length; ++i) {
                String[] row = rows[i];
                if (row != null && row.length >= 3 && !"dont_show".equals(row[2])) {
                    addRow(row[0], row[1]);
                    if (this.url == null && "url".equals(row[2])) {
                        this.url = row[1];
                    }
                }
            }
        }
    }

    private void addRow(String label, String value) {
        menu.appendItem(new LabelItem(null, null, label, value, true, Styles.plainSmallStyle));
    }

    /**
     * Built anew from the current hit on each visit.
     */
    public final boolean needsData() {
        return true;
    }

    public final void onDisplay(Display display) {
        // while the route planner picks a place it is chosen, else routed to
        menu.addCommand(context.getPreviousState() != 0 ? pickCommand : okCommand, true);
        if (this.hit.isDetailed()) {
            menu.addCommand(mapCommand, false);
        }
        menu.addCommand(sendCommand, false);
        menu.addCommand(saveCommand, false);
        if (this.url != null) {
            menu.addCommand(urlCommand, false);
        }
        menu.addCommand(backCommand, false);
        menu.setDisplay(display);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand || c == pickCommand) {
            if (context.getPreviousState() == 1) {
                context.getRouteTimer().setStartPoint(this.hit);
            } else {
                context.getRouteTimer().setEndPoint(this.hit);
            }
        } else if (c == mapCommand) {
            context.getEngineWrapper().setLocation(this.hit.lat, this.hit.lon);
            navigator.handleAction(43, true);
        } else if (c == sendCommand) {
            context.setCurrentPosition(this.hit);
            navigator.handleAction(24, true);
        } else if (c == saveCommand) {
            context.setCurrentPosition(this.hit);
            context.setLocationListener(this.hit);
            navigator.handleAction(6, true);
        } else if (c == urlCommand) {
            navigator.sendRequest(this.url);
        } else if (c == backCommand) {
            goBackAction();
        }
    }
}
