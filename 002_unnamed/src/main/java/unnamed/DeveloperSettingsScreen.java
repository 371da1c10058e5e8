/*
 * Keeps a settings list whose values are held in this screen's own fields. onShow copies them from
 * AppSettings and ServerConfig and clamps them into range. refreshItems writes them into the list
 * rows, and onItemFocused cycles or toggles the choice rows in place. Nothing reaches the globals
 * until the save command runs through onCommand, which reads the text rows back, writes
 * savedNavFlag to AppSettings.borderSize and passes the rest to MainHandler.updateRoute. init must
 * run before refreshItems or onCommand, since both walk the items and actions arrays it builds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implements the developer options menu for configuring debug, test, and internal settings.
 */
public final class DeveloperSettingsScreen extends ChoiceList {
    /**
     * Display names indexed by the staged logLevel; onShow clamps it into 0..5 and onItemFocused
     * wraps it back to 0 past the last entry, so indexing this table stays in bounds.
     */
    private static final String[] logLevelNames    = {"NONE","FATAL","ERROR","WARN","INFO","DEBUG"};
    /**
     * Display names indexed by loggingMethod, which onShow clamps to 0..4 before refreshItems
     * reads this table.
     */
    private static final String[] loggingMethodNames = {"None","Console","Http","Memory","RMS"};

    /**
     * Rows indexed by their zOrder id, 0 to 11; slot 10 stays null unless Settings.avoidTolls was
     * true when init ran, so every loop over this array checks for null.
     */
    private LocationPickerItem[] items;
    /**
     * Extra commands matched by identity in onCommand, where the array index becomes the case
     * number; slot 2 is never filled, so index 2 is free to stand for the save command.
     */
    private CommandItem[]        actions;
    /**
     * Receives flushQueues for the Delete RMS command and updateRoute for the save command.
     */
    private MainHandler           settingsHandler;

    // Staging state, edited locally and committed by the save command
    private String               navServer;
    private String               userName;
    private int                  logLevel;
    private int                  loggingMethod;
    /**
     * Both logger sizes are set only by the save command from rows 6 and 7; onShow leaves them as
     * they are, so they hold 0 until the first save.
     */
    private int                  loggerBufferSize;
    private int                  loggerHttpBufferSize;
    private int                  repositoryMaxSize;
    /**
     * Copied from AppSettings.borderSize in onShow and written back unchanged on save; no row
     * edits it.
     */
    private int                  savedNavFlag;
    /**
     * Percent in steps of 25 within 25..400; onShow resets anything outside that range to 100.
     */
    private int                  demoSpeedFactor;
    private boolean              logGps;
    private boolean              israelCountry   = false;
    private boolean              disableTraffic  = false;
    private boolean              testDriveMode   = false;

    /**
     * The handler argument is cast to MainHandler, so any other BaseItem fails here with
     * ClassCastException.
     */
    public DeveloperSettingsScreen(int id, BaseItem handler) {
        super(id, "Developer", 2);
        this.settingsHandler = (MainHandler) handler;
    }

    /**
     * Builds the rows and the extra commands; each row's second constructor argument is its zOrder
     * id, which refreshItems, onItemFocused and onCommand all switch on.
     */
    public final void init() {
        super.init();
        super.layoutViewport();
        // Sized 12 so each id has its own slot.
        this.items = new LocationPickerItem[12];
        // Label layout depends on the configured layout mode
        int layoutFlags = ServerConfig.inlineLabels ? 0 : -2;

        // Fields built with ActionItem are the only ones the save command reads back, because it
        // skips items that are not of kind 3.
        LocationPickerItem navItem = new ActionItem(this, 0, -1);
        // Of all rows, only the Nav Server row gets an explicit layoutItem call.
        navItem.layoutItem(3, 0, 0, 0);
        navItem.setLabelChars("Nav Server".toCharArray(), layoutFlags);
        this.items[0] = navItem;

        ActionItem userItem = new ActionItem(this, 1, -1);
        userItem.setLabelChars("User Name".toCharArray(), layoutFlags);
        this.items[1] = userItem;

        LocationPickerItem gpsItem = new LocationPickerItem(this, 2);
        gpsItem.setLabelChars("Log GPS".toCharArray(), layoutFlags);
        this.items[2] = gpsItem;

        LocationPickerItem logLevelItem = new LocationPickerItem(this, 3);
        logLevelItem.setLabelChars("Debug Level".toCharArray(), layoutFlags);
        this.items[3] = logLevelItem;

        LocationPickerItem methodItem = new LocationPickerItem(this, 4);
        methodItem.setLabelChars("Logging Method".toCharArray(), layoutFlags);
        this.items[4] = methodItem;

        LocationPickerItem demoItem = new LocationPickerItem(this, 5);
        demoItem.setLabelChars("Demo Mode Speed Factor".toCharArray(), layoutFlags);
        this.items[5] = demoItem;

        ActionItem bufItem = new ActionItem(this, 6, -1);
        bufItem.setLabelChars("Logger buffer size".toCharArray(), layoutFlags);
        // Rows 6, 7 and 8 set inputType 11; the save command still parses their text with a
        // fallback, so non-numeric text does not throw.
        bufItem.inputType = 11;
        this.items[6] = bufItem;

        ActionItem httpItem = new ActionItem(this, 7, -1);
        httpItem.setLabelChars("Logger HTTP buffer size".toCharArray(), layoutFlags);
        httpItem.inputType = 11;
        this.items[7] = httpItem;

        ActionItem repoItem = new ActionItem(this, 8, -1);
        repoItem.inputType = 11;
        repoItem.setLabelChars("Repository Max Size".toCharArray(), layoutFlags);
        this.items[8] = repoItem;

        LocationPickerItem israelItem = new LocationPickerItem(this, 9);
        israelItem.setLabelChars("Country".toCharArray(), layoutFlags);
        this.items[9] = israelItem;

        // Without this row the disableTraffic value cannot be toggled, but save still passes the
        // value loaded in onShow.
        if (Settings.avoidTolls) {
            LocationPickerItem trafficItem = new LocationPickerItem(this, 10);
            trafficItem.setLabelChars("Disable traffic".toCharArray(), layoutFlags);
            this.items[10] = trafficItem;
        }

        LocationPickerItem testDriveItem = new LocationPickerItem(this, 11);
        testDriveItem.setLabelChars("Test drive mode".toCharArray(), layoutFlags);
        this.items[11] = testDriveItem;

        // Appends rows in id order, skipping a null slot.
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null) {
                this.appendItem(this.items[i]);
            }
        }

        // Slot 2 is left null so that onCommand can map the save command to that index without an
        // identity match colliding.
        this.actions = new CommandItem[4];
        this.actions[0] = new CommandItem("Copy Jar->RMS");
        this.actions[1] = new CommandItem("Delete RMS");
        this.actions[3] = new CommandItem("UnSupported Chars");
        // Standard commands 5 and 7 are added before the extra ones are prepended, 9 and 8 after;
        // command 7 is the one onCommand treats as save.
        this.addStandardCommand(5);
        this.addStandardCommand(7);
        // Prepends in index order, skipping the empty slot 2.
        for (int i = 0; i < this.actions.length; i++) {
            if (this.actions[i] != null) {
                this.prependItem(this.actions[i]);
            }
        }
        this.addStandardCommand(9);
        this.addStandardCommand(8);
    }

    /**
     * Reloads the staged values from the globals on every show, so unsaved edits to these fields
     * are dropped.
     */
    public final void onShow() {
        super.onShow();
        this.navServer   = AppSettings.mapTheme;
        this.userName    = AppSettings.language;
        this.logGps      = AppSettings.autoRoute;
        this.savedNavFlag = AppSettings.borderSize;
        this.repositoryMaxSize = AppSettings.gridSize;
        this.logLevel    = AppSettings.zoomSteps;
        // Clamped rather than reset: a stored 9 shows as DEBUG (index 5) and a negative value as
        // NONE, keeping logLevelNames in range.
        if (this.logLevel < 0) {
            this.logLevel = 0;
        } else if (this.logLevel >= logLevelNames.length) {
            this.logLevel = logLevelNames.length - 1;
        }
        this.loggingMethod = AppSettings.maxRetries;
        // Same clamp for the method table: 7 becomes 4 (RMS) and -1 becomes 0 (None).
        if (this.loggingMethod < 0) {
            this.loggingMethod = 0;
        } else if (this.loggingMethod >= loggingMethodNames.length) {
            this.loggingMethod = loggingMethodNames.length - 1;
        }
        this.demoSpeedFactor = AppSettings.speedFactor;
        // A stored 10 or 500 is outside 25..400 and becomes 100; an in-range value that is not a
        // multiple of 25 is kept, so 30 then cycles 55, 80 and so on.
        if (this.demoSpeedFactor < 25 || this.demoSpeedFactor > 400) {
            this.demoSpeedFactor = 100;
        }
        this.israelCountry  = ServerConfig.fixedRegion;
        this.disableTraffic  = AppSettings.demoMode;
        this.testDriveMode   = AppSettings.offlineMode;
    }

    /**
     * Writes each staged value into its row by zOrder, text rows through ActionItem.setValue and
     * the rest as display text, then redraws and clears focus.
     */
    public final void refreshItems() {
        for (int i = 0; i < this.items.length; i++) {
            Element item = this.items[i];
            if (item != null) {
                // The ActionItem casts in cases 0, 1, 6, 7 and 8 hold because init constructs
                // exactly those ids as ActionItem.
                switch (item.zOrder) {
                    case 0: // Nav Server
                        ((ActionItem) item).setValue(this.navServer);
                        break;
                    case 1: // User Name
                        ((ActionItem) item).setValue(this.userName);
                        break;
                    case 2: // Log GPS
                        item.setTextWithLines(this.logGps ? "YES" : "NO", 1, -1);
                        break;
                    case 3: // Debug Level
                        item.setTextWithLines(logLevelNames[this.logLevel], 1, -1);
                        break;
                    case 4: // Logging Method
                        item.setTextWithLines(loggingMethodNames[this.loggingMethod], 1, -1);
                        break;
                    case 5: // Demo Mode Speed Factor
                        item.setTextWithLines(Integer.toString(this.demoSpeedFactor) + "%", 1, -1);
                        break;
                    case 6: // Log buffer size
                        ((ActionItem) item).setValue(Integer.toString(this.loggerBufferSize));
                        break;
                    case 7: // HTTP buffer size
                        ((ActionItem) item).setValue(Integer.toString(this.loggerHttpBufferSize));
                        break;
                    case 8: // Repository Max Size
                        ((ActionItem) item).setValue(Integer.toString(this.repositoryMaxSize));
                        break;
                    case 9: // Country
                        item.setTextWithLines(this.israelCountry ? "Israel" : "Country list", 1, -1);
                        break;
                    case 10: // Disable traffic
                        item.setTextWithLines(this.disableTraffic ? "YES" : "NO", 1, -1);
                        break;
                    case 11: // Test drive mode
                        item.setTextWithLines(this.testDriveMode ? "ON" : "OFF", 1, -1);
                        break;
                }
            }
        }
        this.drawViewport();
        this.clearFocus(false);
    }

    /**
     * Selecting a choice row advances its staged value and updates only that row's text; ids 0, 1,
     * 4, 6, 7 and 8 match no case, and the viewport is redrawn in every case.
     */
    protected final void onItemFocused(Element item) {
        switch (item.zOrder) {
            case 2: {
                this.logGps = !this.logGps;
                item.setText(this.logGps ? "YES" : "NO");
                break;
            }
            case 3: {
                // Wraps from DEBUG (5) back to NONE (0), so repeated selection cycles through all
                // six levels.
                this.logLevel++;
                if (this.logLevel >= logLevelNames.length) {
                    this.logLevel = 0;
                }
                item.setText(logLevelNames[this.logLevel]);
                break;
            }
            case 5: {
                // Steps 100, 125 and so on up to 400; the next press gives 425, which exceeds the
                // limit and wraps to 25.
                this.demoSpeedFactor += 25;
                if (this.demoSpeedFactor > 400) {
                    this.demoSpeedFactor = 25;
                }
                item.setText(Integer.toString(this.demoSpeedFactor) + "%");
                break;
            }
            case 9: {
                this.israelCountry = !this.israelCountry;
                item.setText(this.israelCountry ? "Israel" : "Country list");
                break;
            }
            case 10: {
                this.disableTraffic = !this.disableTraffic;
                item.setText(this.disableTraffic ? "YES" : "NO");
                break;
            }
            case 11: {
                this.testDriveMode = !this.testDriveMode;
                item.setText(this.testDriveMode ? "ON" : "OFF");
                break;
            }
        }
        super.drawViewport();
    }

    protected final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Returns fallback when the text is not a decimal int, e.g. "12k" or ""; text beyond the int
     * range such as "99999999999" also throws NumberFormatException and yields the fallback.
     */
    private static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Resolves the command to a case number: its index in actions if it is one of the extra
     * commands, else 2 when the owner reports it at key index 7, else -1, which goes to the
     * superclass.
     */
    public final void onCommand(CommandItem action) {
        int actionIndex = -1;
        for (int i = 0; i < this.actions.length; i++) {
            if (action == this.actions[i]) {
                actionIndex = i;
                break;
            }
        }

        // Command 7 saves the edited values
        if (actionIndex < 0 && this.owner.indexOfKey(action) == 7) {
            // No identity match can produce 2 because actions[2] is never set.
            actionIndex = 2;
        }

        switch (actionIndex) {
            case 0: { // "Copy Jar->RMS"
                break;
            }
            case 1: { // "Delete RMS"
                this.settingsHandler.flushQueues();
                break;
            }
            case 2: { // Commit local edits back to globals and process
                // Reads the text rows back before committing, so values typed since the last
                // refresh are included.
                for (int i = 0; i < this.items.length; i++) {
                    Element item = this.items[i];
                    if (item == null || item.kind != 3) {
                        continue;
                    }
                    ActionItem editField = (ActionItem) item;
                    String value = editField.value;
                    switch (item.zOrder) {
                        case 0: { // Nav Server
                            // The string fields take the row value as is, null included, unlike
                            // the number rows, which keep their old value on null.
                            this.navServer = editField.value;
                            break;
                        }
                        case 1: { // User Name
                            this.userName = editField.value;
                            break;
                        }
                        case 6: { // Log buffer size
                            if (value != null) {
                                // Text that is not a number keeps the previous value, so the
                                // save still reaches updateRoute.
                                this.loggerBufferSize = parseIntOr(value, this.loggerBufferSize);
                            }
                            break;
                        }
                        case 7: { // HTTP buffer size
                            if (value != null) {
                                this.loggerHttpBufferSize = parseIntOr(value, this.loggerHttpBufferSize);
                            }
                            break;
                        }
                        case 8: { // Repository Max Size
                            if (value != null) {
                                this.repositoryMaxSize = parseIntOr(value, this.repositoryMaxSize);
                            }
                            break;
                        }
                    }
                }
                // Written back from the copy loaded in onShow before updateRoute runs.
                AppSettings.borderSize = this.savedNavFlag;
                // All staged values, including ones no row here can change, go to the handler in
                // one call.
                this.settingsHandler.updateRoute(this.navServer, this.userName, this.logLevel, this.loggingMethod, this.logGps, this.demoSpeedFactor, this.repositoryMaxSize, this.israelCountry, this.disableTraffic, this.testDriveMode);
                break;
            }
            case 3: { // "UnSupported Chars" — diagnostic tool
                Screen screen = this;
                // The first six fonts are checked against every string; the seventh, in slot 6, is
                // checked only against the characters gathered below.
                FontFace[] fonts = new FontFace[7];
                fonts[0] = (FontFace) ServerConfig.smallFont;
                fonts[1] = (FontFace) ServerConfig.mediumFont;
                fonts[2] = (FontFace) ServerConfig.largeFont;
                fonts[3] = (FontFace) ServerConfig.smallBoldFont;
                fonts[4] = (FontFace) ServerConfig.mediumBoldFont;
                fonts[5] = (FontFace) ServerConfig.largeBoldFont;
                fonts[6] = (FontFace) ServerConfig.fallbackFont;
                StringBuffer[] missingChars = new StringBuffer[fonts.length];
                for (int i = 0; i < missingChars.length; i++) {
                    missingChars[i] = new StringBuffer();
                }
                // Scans string ids 0 to 606; space, tab, carriage return and newline are skipped.
                for (int i = 0; i < 607; i++) {
                    String text = StringTable.getString(i);
                    for (int j = 0; j < text.length(); j++) {
                        char c = text.charAt(j);
                        if (c == ' ' || c == '\r' || c == '\n' || c == '\t') continue;
                        // The last font is checked separately below
                        for (int k = 0; k < fonts.length - 1; k++) {
                            if (null != fonts[k].getGlyph(c)) continue;
                            // Each missing glyph is logged under its font as the character
                            // followed by its hex code, e.g. U+00E9 gives "é 0xe9".
                            missingChars[k].append(c + " 0x" + Integer.toHexString(c) + "\n");
                        }
                    }
                }
                // Digits plus a fixed list of string ids, used as they stand, form the only input
                // checked against the seventh font.
                StringBuffer extraChars = new StringBuffer();
                extraChars.append("0123456789");
                extraChars.append(StringTable.getString(314));
                extraChars.append(StringTable.getString(550));
                extraChars.append(StringTable.getString(551));
                extraChars.append(StringTable.getString(552));
                extraChars.append(StringTable.getString(553));
                extraChars.append(StringTable.getString(554));
                extraChars.append(StringTable.getString(555));
                extraChars.append(StringTable.getString(556));
                extraChars.append(StringTable.getString(557));
                extraChars.append(StringTable.getString(558));
                extraChars.append(StringTable.getString(559));
                extraChars.append(StringTable.getString(560));
                extraChars.append(StringTable.getString(561));
                extraChars.append(StringTable.getString(562));
                extraChars.append(StringTable.getString(563));
                extraChars.append(StringTable.getString(564));
                extraChars.append(StringTable.getString(565));
                for (int i = 0; i < extraChars.length(); i++) {
                    char c = extraChars.charAt(i);
                    if (c == ' ' || c == '\r' || c == '\n' || c == '\t' || null != fonts[6].getGlyph(c)) continue;
                    missingChars[6].append(c + " 0x" + Integer.toHexString(c) + "\n");
                }
                String report = "List of unsupported chars from TxtKeys:\n";
                boolean anyMissing = false;
                // Fonts with no gaps are left out, and the numbers follow the font slot, so a
                // report may list only 2) and 5).
                for (int i = 0; i < fonts.length; i++) {
                    if (missingChars[i].toString().length() == 0) continue;
                    report = report + (i + 1) + ") " + fonts[i].name + ":\n";
                    report = report + missingChars[i].toString();
                    report = report + "\n";
                    anyMissing = true;
                }
                // With no gaps in any font, the header is replaced by this single line.
                if (!anyMissing) {
                    report = "All chars are supported";
                }
                new StringBuffer().append("Unsupported chars : ").append(report).toString();
                // The report is handed to the controller as a new entry at position 0.
                screen.controller.addEntryAt("UnSupported Chars", report, 0, -1);
                break;
            }
            default: {
                // Only -1 reaches here, so every command other than the extra ones and key index 7
                // is left to ChoiceList.
                super.onCommand(action);
                break;
            }
        }
    }
}
