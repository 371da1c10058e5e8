/*
 * Lists the maneuver rows of a DirectionsSession under a titled header, one ManeuverRow per row,
 * each showing either a POI icon or a maneuver icon. What choosing a row and going back do depends
 * on the session's mode3. In mode 1 a row is selected and the screen goes back. In mode 0 four
 * command buttons are added, and going back calls onLoadStart. refreshSelection builds both the
 * rows and the buttons, so onCommand and handleKey treat the buttons as absent until it has run in
 * mode 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitledMenuScreen extends ChoiceList {

    private DirectionsSession owner;
    private CommandItem[] buttons;
    private ManeuverRow[] items;
    private TextFont font;
    private char[] titleChars;
    private boolean useAltLayout = true;

    public TitledMenuScreen(int level, BaseItem owner) {
        super(level, null, 1);
        this.owner = (DirectionsSession) owner;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        super.setTitle(StringTable.getString(164), -1);
        this.font = ServerConfig.mediumFont;
        // Offsets the content by one font line plus 3 pixels, the space paintHeader uses for its
        // rule and title.
        this.scrollBy(this.font.spacing + 2 + 1);
        this.titleChars = UiUtils.processChars(StringTable.decodeString(306));
    }

    protected final void refreshOption() {
        // Re-selects the row whose id matches the current list's endOffset.
        this.selectById(this.owner.currentList.endOffset, false);
    }

    public final void refreshSelection() {
        int width = super.getViewportWidth(false);
        int len = this.owner.rows.length;
        this.items = new ManeuverRow[len];
        for (int i = 0; i < len; i++) {
            ParseState item = this.owner.rows[i];
            Image icon;
            // Active rows take their icon from the current screen's POI icons, keyed by count; the
            // other rows use a maneuver icon from the session cache.
            if (item.active) {
                icon = ((GameController) this.owner.owner).currentScreen.getPoiIcon(item.count, true);
            } else {
                icon = MainHandler.getManeuverIcon(item.count, this.owner.cache, true);
            }
            this.items[i] = new ManeuverRow(width, icon, null, item.text, item.matchIndex, 0);
        }
        this.addItems(this.items);
        this.relayout();
        // Mode 1 gets only standard command 6 and sets enabled to false.
        if (this.owner.mode3 == 1) {
            this.addStandardCommand(6);
            this.enabled = false;
        } else if (this.owner.mode3 == 0) {
            // The button order matters, because onCommand and handleKey identify the buttons by
            // index 0 to 3.
            this.buttons = new CommandItem[4];
            this.buttons[0] = new CommandItem((short) 448);
            if (this.useAltLayout) {
                this.buttons[1] = new CommandItem((short) 494);
                this.buttons[2] = new CommandItem((short) 421);
            } else {
                this.buttons[1] = new CommandItem((short) 495);
                this.buttons[2] = new CommandItem((short) 422);
            }
            this.buttons[1] = new CommandItem((short) 494);
            this.buttons[2] = new CommandItem((short) 421);
            this.buttons[3] = new CommandItem((short) 427);
            this.prependItem(this.buttons[0]);
            this.prependItem(this.buttons[1]);
            this.prependItem(this.buttons[2]);
            this.prependItem(this.buttons[3]);
            this.addStandardCommand(0);
        }
    }

    protected final void onItemFocused(Element item) {
        if (this.owner.mode3 == 1) {
            // In mode 1, a result of -1 from selectIndex shows an error, and any other result goes
            // back.
            if (this.owner.selectIndex(item.zOrder, true) == -1) {
                this.owner.showError((String) null, 0);
            } else {
                this.onBack();
            }
        } else if (this.owner.mode3 == 0) {
            // In mode 0, a result of 0 shows the list; any other result sets the session's state
            // to 1, which requires the session to be a RouteNavigator.
            if (this.owner.selectIndex(item.zOrder, true) == 0) {
                this.owner.showList(true);
            } else {
                ((RouteNavigator) this.owner).state = 1;
            }
        }
    }

    protected final void onBack() {
        if (this.owner.mode3 == 0) {
            this.owner.onLoadStart();
        } else {
            super.onBack();
        }
    }

    public final void onCommand(CommandItem button) {
        int buttonIndex = -1;
        // buttons is created only in mode 0; in other modes this loop is skipped.
        for (int i = 0; this.buttons != null && i < 4; i++) {
            if (button == this.buttons[i]) {
                buttonIndex = i;
                break;
            }
        }
        if (buttonIndex >= 0) {
            // Index 0 falls to the default branch and acts like choosing the focused row.
            switch (buttonIndex) {
                case 1:
                    this.owner.navigateWithCode((byte) -1);
                    break;
                case 2:
                    this.owner.onRefresh();
                    break;
                case 3:
                    this.owner.onLoadStart();
                    break;
                default:
                    this.onItemFocused(this.getFocusItem());
                    break;
            }
        } else {
            super.onCommand(button);
        }
    }

    protected final void handleKey(int keyCode, int keyId) {
        boolean handled = false;
        // With key code 1 and buttons present, key ids 49 and 50 act as shortcuts for buttons 1
        // and 2, but only while that button is enabled; anything left unhandled goes to
        // ChoiceList.
        if (keyCode == 1 && this.buttons != null) {
            switch (keyId) {
                case 49: {
                    CommandItem commandButton;
                    if ((commandButton = this.buttons[1]).enabled) {
                        this.owner.navigateWithCode((byte) -1);
                        handled = true;
                    }
                    break;
                }
                case 50: {
                    CommandItem commandButton;
                    if ((commandButton = this.buttons[2]).enabled) {
                        this.owner.onRefresh();
                        handled = true;
                    }
                    break;
                }
            }
        }
        if (!handled) {
            super.handleKey(keyCode, keyId);
        }
    }

    protected final void dispose() {
        super.dispose();
        super.clearItems();
        this.removeAllCommands();
        // Dropping items lets refreshSelection rebuild the rows from scratch.
        this.items = null;
    }

    protected final void paintHeader(Graphics g) {
        g.drawLine(0, 0, this.width, 0);
        // Centres the title on half the width; in Graphics anchor terms, 17 is HCENTER | TOP.
        int cx = this.width >> 1;
        this.font.drawChars(this.titleChars, g, cx, 2, 17);
    }
}
