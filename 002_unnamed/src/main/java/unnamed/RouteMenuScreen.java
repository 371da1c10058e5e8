/*
 * Map screen with a small header strip and up to nine route commands held in buttons, where each
 * slot index is the command number passed to runCommand. init builds the buttons and calls
 * onStateChangedHook, which enables them and adds them. onCommand maps a pressed item back to its
 * slot. Mode 3 is a separate state with only a zoom command and a back command.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RouteMenuScreen extends MapScreen {
    private CommandItem[] buttons;
    private CommandItem backButton;
    private boolean firstRun = true;

    public RouteMenuScreen(int mode, BaseItem parent) {
        super(mode, parent, null);
        title = null;

    }

    public final void init() {
        super.init();

        // Leaves a header strip one small-font line plus 3 pixels tall for the text painted in
        // paintContent.
        int yOffset = ServerConfig.smallFont.spacing + 3;
        super.initView(0, yOffset, width, this.height - yOffset);

        // Slot positions are the command numbers runCommand receives, so moving a button changes
        // what it does.
        buttons = new CommandItem[9];


        buttons[0] = new CommandItem((short) 388);
        buttons[1] = new CommandItem((short) 418);
        buttons[3] = new CommandItem((short) 392);
        buttons[2] = new CommandItem((short) 460);
        buttons[4] = new CommandItem((short) 358);
        buttons[5] = new CommandItem((short) 359);
        buttons[6] = new CommandItem((short) 411);
        buttons[7] = new CommandItem((short) 414);
        buttons[8] = new CommandItem((short) 412);

        // With firstRun false, slots 0 and 3 get other labels, and slots 7 and 8 are replaced by
        // other items.
        if (!firstRun) {
            buttons[0].setLabel(StringTable.getString(389));
            buttons[3].setLabel(StringTable.getString(393));

            buttons[7] = new CommandItem((short) 415);
            buttons[8] = new CommandItem((short) 413);
        }

        // A null slot is skipped when adding buttons and never matches in onCommand.
        if (!Settings.autoRoute) {
            buttons[4] = null;
        }

        backButton = new CommandItem((short) 365, -1);

        onStateChangedHook();
    }

    protected final void onStateChangedHook() {

        removeAllCommands();

        // detail mode shows only the back button
        if (mode == 3) {
            addStandardCommand(7);
            addCommand(backButton);

            return;
        }

        // With avoidTolls set, slots 7 and 8 start disabled. When map items are present, both come
        // back only if verbose and the other checks hold; when there are none, only slot 7 can
        // come back.
        if (Settings.avoidTolls) {
            buttons[7].enabled = false;
            buttons[8].enabled = false;

            if (mapModel.getCount() != 0) {
                if (AppSettings.advancedMode && ((GameController) controller).gameState.verbose && (!Flags.profiling || !Settings.highContrast || !AppSettings.hasCompass)) {
                    buttons[7].enabled = true;
                    buttons[8].enabled = true;
                }
            } else if (AppSettings.advancedMode && (!Flags.profiling || !Settings.highContrast || !AppSettings.hasCompass)) {
                buttons[7].enabled = true;
            }
        }

        buttons[3].enabled = true;
        // Slot 6 is enabled with flags 2 only when there are route markers. Otherwise slot 6 is
        // disabled and slot 5 gets flags 2 instead.
        if (routeMarkers != null && routeMarkers.length > 0) {
            buttons[6].enabled = true;
            buttons[6].flags = 2;
        } else {
            buttons[6].enabled = false;
            buttons[5].flags = 2;
        }

        addStandardCommand(6);

        for (int index = 0; index < buttons.length; ++index) {
            if (buttons[index] != null) {
                addCommand(buttons[index]);
            }
        }

        // The order of these two standard commands is kept as it is.
        addStandardCommand(11);
        addStandardCommand(0);
    }

    public final void onCommand(CommandItem item) {
        if (mode != 3) {
            int command = -1;

            // Items are matched by identity, so only the exact objects built in init map to a
            // command; anything else goes to the superclass.
            for (int index = 0; index < 9; ++index) {
                if (item == buttons[index]) {
                    command = index;
                    break;
                }
            }

            if (command >= 0) {
                runCommand(command);
            } else {
                super.onCommand(item);
            }
        } else if (getCommandId(item) == 7) {
            commitZoom();
        } else if (item == backButton) {
            exitDetailMode();
        }
    }

    protected final void paintContent(Graphics graphics) {
        super.paintContent(graphics);
        // The strip is colorLight when colorRoute is exactly -16777216 (0xFF000000) and colorNote
        // otherwise.
        if (Settings.colorRoute == -16777216) {
            graphics.setColor(Settings.colorLight);
        } else {
            graphics.setColor(Settings.colorNote);
        }

        graphics.fillRect(0, 0, this.width, headerHeight);
        graphics.setColor(Settings.colorBackground);
        int centerX = this.width / 2;
        // An alert with lines wins over a message, which wins over the info box. Anchor 17 is
        // Graphics.HCENTER | Graphics.TOP, which centers the line at centerX on the strip's top
        // edge.
        TextLayout layout = alertBox.count > 0 ? alertBox : (messageBox.count > 0 ? messageBox : infoBox);
        if (layout.hasText()) {
            layout.paintNextLine(graphics, ServerConfig.smallFont, centerX, 0, 17);
        }

    }

    protected final void onMapLoaded(boolean reload) {
        super.updateLabel((MapPin) null, 0);
        super.loadMap(reload);
    }
}
