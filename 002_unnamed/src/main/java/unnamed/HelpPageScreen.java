/*
 * Shows a help page, meaning a title plus a list of key/value text pairs, picked by the model's
 * originX as page id and originY as flag bits. init must run before onShow, because it allocates
 * the title and the five starting key and value layouts that onShow and addItem fill. onShow
 * rebuilds the page only when the id or flags differ from the last rebuild: it calls addItem for
 * each pair and then wraps every block to the screen width. paint stacks the blocks vertically and
 * hands the total height to paintScroll; onCommand handles the menu and null commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen implementation.
 */
public final class HelpPageScreen extends ScrollBar {

    /** menu item, used for command. */
    private CommandItem menuCommand;

    /** model. */
    private MainHandler model;

    /** screen itentifier. */
    private int lastState;
    /**
     * Flags value seen on the last rebuild; together with lastState it decides whether onShow()
     * rebuilds the list.
     */
    private int lastFlags;

    /** strings divider. */
    private String separator;

    /** items count. */
    private int itemCount;

    /** base title text block. */
    private TextLayout title;

    /** list of values. */
    private TextLayout[] valueItems;

    /** established keys. */
    private TextLayout[] keyItems;

    /**
     * Picks between two value strings for two items on page 100, 588 or 592 and 581 or 591; the
     * constructor sets it true.
     */
    private boolean firstMode;

    /** font. */
    private TextFont titleFont;

    /** font. */
    private TextFont itemFont;

    /**
     * Creates the screen.
     * @param id screen identifier.
     * @param m model.
     */
    public HelpPageScreen(final int id, final BaseItem m) {
        super(id, StringTable.getString(579));
        firstMode = true;
        separator = ":";
        model = (MainHandler) m;
        itemCount = 0;
        lastFlags = 0;
        // Starting both at 0 makes the first onShow rebuild for any nonzero page id or flags. Id 0
        // with flags 0 matches, and the default case would add nothing anyway.
        lastState = 0;
        titleFont = ServerConfig.mediumBoldFont;
        itemFont = ServerConfig.mediumFont;
    }

    /**
     * Initializes screen resources.
     */
    public final void init() {
        super.init();
        resetLayout();
        title = new TextLayout(null, 4);
        // Five slots to start with. addItem grows both arrays when a page needs more: page 100 can
        // add up to eight items, page 601 adds six.
        keyItems = new TextLayout[5];
        valueItems = new TextLayout[5];
        for (int i = 0; i < 5; i++) {
            keyItems[i] = new TextLayout(null, 4);
            valueItems[i] = new TextLayout(null, 8);
        }
        menuCommand = new CommandItem((short) 419);
        addCommand(menuCommand);
        addStandardCommand(6);
        addStandardCommand(0);
    }

    /**
     * Rebuilds the item list when the model state or flags change.
     */
    public final void onShow() {
        resetLayout();
        int id = model.originX;
        int flags = model.originY;

        // When nothing changed, the layouts from the last rebuild are kept as they are. Old keys
        // are not cleared here; addItem overwrites each key it uses, and paint reads only the
        // first itemCount entries.
        if (lastState != id || lastFlags != flags) {
            title.setCharsCopy(null, false);
            for (int i = 0; i < valueItems.length; i++) {
                valueItems[i].setCharsCopy(null, false);
            }
            itemCount = 0;

            // Any id without a case leaves itemCount at 0 and the title cleared, so only the
            // scroll area is painted.
            switch (id) {
                case 100:
                    if (Colors.trafficSupported) {
                        if (firstMode) {
                            addItem((short) 587, false, (short) 588);
                        } else {
                            addItem((short) 587, false, (short) 592);
                        }
                    }
                    if (Colors.infoBlockSupported) {
                        addItem((short) 589, false, (short) 590);
                    }
                    addItem((short) 473, true, (short) 582);
                    addItem((short) 482, true, (short) 585);
                    if (firstMode) {
                        addItem((short) 471, true, (short) 581);
                    } else {
                        addItem((short) 471, true, (short) 591);
                    }
                    addItem((short) 474, true, (short) 584);
                    if (Colors.memorySupported) {
                        addItem((short) 513, true, (short) 586);
                    }
                    break;

                case 300:
                    title.setString(StringTable.getString(613));
                    addItem((short) 235, true, (short) 616);
                    addItem((short) 236, true, (short) 614);
                    addItem((short) 382, true, (short) 617);
                    addItem((short) 360, true, (short) 615);
                    addItem((short) 618, false, (short) 619);
                    break;

                case 499:
                    title.setCharsCopy(StringTable.decodeString(620), false);
                    addItem((short) 503, true, (short) 621);
                    break;

                case 600:
                    title.setCharsCopy(StringTable.decodeString(609), false);
                    addItem((short) 481, true, (short) 611);
                    addItem((short) 482, true, (short) 651);
                    addItem((short) 483, true, (short) 612);
                    addItem((short) 474, true, (short) 610);
                    break;

                case 601:
                    title.setCharsCopy(StringTable.decodeString(596), false);
                    addItem((short) 209, true, (short) 597);
                    addItem((short) 210, true, (short) 600);
                    addItem((short) 213, true, (short) 602);
                    addItem((short) 215, true, (short) 599);
                    addItem((short) 208, true, (short) 601);
                    addItem((short) 595, false, (short) 598);
                    break;

                case 602:
                    title.setCharsCopy(StringTable.decodeString(624), false);
                    addItem((short) 378, true, (short) 627);
                    addItem((short) 361, true, (short) 628);
                    break;

                case 610:
                    title.setCharsCopy(StringTable.decodeString(652), false);
                    addItem((short) 203, true, (short) 653);
                    addItem((short) 202, false, (short) 654);
                    addItem((short) 201, false, (short) 655);
                    addItem((short) 372, true, (short) 656);
                    break;

                case 650:
                    title.setCharsCopy(StringTable.decodeString(603), false);
                    // Bit 2 adds four items and bit 1 adds one more; with both bits set, two extra
                    // items follow. For example, flags 3 give seven items, flags 2 give four and
                    // flags 1 give one.
                    if ((flags & 2) != 0) {
                        addItem((short) 460, true, (short) 649);
                        addItem(AppSettings.getDisplayCode(), true, (short) 650);
                        addItem((short) 361, true, (short) 605);
                        addItem((short) 378, true, (short) 608);
                    }
                    if ((flags & 1) != 0) {
                        addItem((short) 369, true, (short) 604);
                        if ((flags & 2) != 0) {
                            addItem((short) 370, true, (short) 607);
                            addItem((short) 371, true, (short) 606);
                        }
                    }
                    break;

                case 651:
                    title.setCharsCopy(StringTable.decodeString(629), false);
                    addItem((short) 204, true, (short) 630);
                    addItem((short) 206, true, (short) 631);
                    break;

                case 910:
                    // The single item has key -1, so it shows only its value text, under an empty
                    // title.
                    title.setString("");
                    addItem((short) -1, false, (short) 639);
                    break;

                default:
                    break;
            }

            // Wrap width leaves 18 plus 8 pixels of the screen width; for width 240 this is 214.
            int length = width - 18 - 8;

            UiUtils.layoutBuffer(title, titleFont, 10, length);
            for (int i = 0; i < itemCount; i++) {
                // Keys use the title font with the same 10 as the title; values use the item font
                // with 30.
                UiUtils.layoutBuffer(keyItems[i], titleFont, 10, length);
                UiUtils.layoutBuffer(valueItems[i], itemFont, 30, length);
            }
            // Stored only after a rebuild, so a later onShow with the same id and flags skips all
            // of this work.
            lastState = id;
            lastFlags = flags;
        }
    }

    /**
     * Adds item to the list, growing the arrays when they are full.
     * @param key item key string identifier, -1 for none.
     * @param answer whether to append separator symbol.
     * @param value string identifier, -1 for none.
     */
    private void addItem(final short key, final boolean answer, final short value) {
        // A value id of -1 gives empty text. Otherwise the lookup is passed the "<app_name>"
        // placeholder and ServerConfig.appName.
        char[] valueChars = (value == -1) ? "".toCharArray() : StringTable.getStringIfPresent(value, "<app_name>", ServerConfig.appName);
        // With answer true the key gets the ":" separator as a suffix; with answer false the key
        // string is decoded without it.
        char[] keyChars = (key == -1) ? "".toCharArray() : (answer) ? StringTable.getStringWithSuffix(key, separator) : StringTable.decodeString(key);

        // Each growth step adds room for two more items. With five slots full, itemCount 5 gives
        // arrays of 7: five old layouts are copied, and new ones are made for slots 5 and 6. The
        // next growth happens at 7 and gives 9.
        if (itemCount >= valueItems.length) {
            int oldLength = keyItems.length;
            TextLayout[] temp = new TextLayout[itemCount + 2];
            System.arraycopy(keyItems, 0, temp, 0, itemCount);
            keyItems = temp;
            temp = new TextLayout[itemCount + 2];
            System.arraycopy(valueItems, 0, temp, 0, itemCount);
            valueItems = temp;

            // oldLength equals itemCount here, since both arrays always grow together, so only the
            // new tail slots get fresh layouts.
            for (int i = oldLength; i < keyItems.length; i++) {
                keyItems[i] = new TextLayout(null, 4);
                valueItems[i] = new TextLayout(null, 8);
            }
        }
        keyItems[itemCount].setCharsCopy(keyChars, false);
        valueItems[itemCount].setCharsCopy(valueChars, false);
        itemCount++;
    }

    /**
     * Paints title and the key/value items.
     * @param g graphics to draw on.
     */
    protected final void paint(final Graphics g) {
        TextLayout tb;
        int baseY = 0;
        int lineX = 0;

        // If beginPaint returns false, nothing is drawn and paintScroll receives a content height
        // of 0.
        if (super.beginPaint(g)) {
            g.setColor(textColor);
            // Despite its name, lineX holds the vertical position: each layoutText call returns
            // the y where the next block starts.
            lineX = super.layoutText(title, titleFont, 4, baseY, titleFont.spacing);
            for (int i = 0; i < itemCount; i++) {
                // Empty keys or values, such as the -1 key on page 910, take no vertical space.
                if ((tb = keyItems[i]).hasText()) {
                    lineX = super.layoutText(tb, titleFont, 4, lineX, titleFont.spacing);
                }
                if ((tb = valueItems[i]).hasText()) {
                    lineX = super.layoutText(tb, itemFont, 4, lineX, itemFont.spacing);
                }
                if (i < itemCount - 1) {
                    lineX += itemFont.spacing / 2;
                }
            }
            baseY = lineX + itemFont.spacing / 2;
        }

        super.paintScroll(g, baseY);
    }

    /**
     * Handles menu commands.
     * @param command command.
     */
    public final void onCommand(final CommandItem command) {
        if (command == menuCommand) {
            // Screen 211 is fetched from the owning GameController and deactivated. It then takes
            // the place of this screen under id 203.
            SyncController peer = (SyncController) ((GameController) controller).getGameScreen(211);
            peer.setActive(false);
            controller.replaceScreen(203, peer);
            return;
        }
        if (command == null) {
            // A null command adds an entry built from string 536 and the value 0.
            controller.addEntry(null, StringTable.getString(536), 0);
            return;
        }
        // Any other command, including the standard ones added in init, goes to ScrollBar.
        super.onCommand(command);
    }

}
