package unnamed;

/**
 * Main menu offering upgrade, support and code entries.
 *
 */
public final class MainMenuScreen extends ChoiceList {
    /** The items. */
    private LocationPickerItem[] items;
    /** The parent. */
    private NavController owner;

    /**
     * Constructs MainMenuScreen.
     *
     * @param id The id.
     * @param parent The parent item.
     */
    public MainMenuScreen(int id, BaseItem parent) {
        super(id, StringTable.getString(186), 2);
        owner = (NavController) parent;
        setCaptionText(StringTable.getString(190));
    }

    /**
     * Build launch menu.
     */
    public final void init() {
        super.init();
        super.layoutViewport();
        // Create and append menu items.
        items = new LocationPickerItem[4];

        LocationPickerItem tPickerItem = new LocationPickerItem(this, 0);
        // The first item takes its label from server parameter 2 when present. refreshSelection
        // sets it again unconditionally.
        tPickerItem.setFlag(0x10, true);
        tPickerItem.setFlag(0x0f, true);
        tPickerItem.setFlag(0x08, true);
        if (ServerConfig.hasServerParam((short) 0x02)) {
            tPickerItem.setTextWithLines(ServerConfig.getServerParam((short) 0x02), 0x14, 0x0);
        }
        items[0] = tPickerItem;

        tPickerItem = new LocationPickerItem(this, 1);
        tPickerItem.layoutItem(1, 0x0, 0, 0);
        tPickerItem.setImageAndText(ImageCache.loadImage("/i/general/upgrade.png"), StringTable.getString(0x210), 0);
        items[1] = tPickerItem;

        // The support entry exists only with server parameter 3. Otherwise items[2] stays null and
        // is skipped when appending.
        if (ServerConfig.hasServerParam((short) 3)) {
            tPickerItem = new LocationPickerItem(this, 2);
            tPickerItem.layoutItem(1, 0x0, 0, 0);
            tPickerItem.setImageAndText(ImageCache.loadImage("/i/general/call_support.png"), StringTable.getString(0x205), 0);
            items[2] = tPickerItem;
        }

        tPickerItem = new LocationPickerItem(this, 3);
        tPickerItem.layoutItem(1, 0x0, 0, 0);
        tPickerItem.setImageAndText(ImageCache.loadImage("/i/general/use_code.png"), StringTable.getString(0x204), 0);
        items[3] = tPickerItem;

        // Finally append the menu items to the container.
        int tIndex;
        for (tIndex = 0; tIndex < items.length; tIndex++) {
            if (items[tIndex] != null) {
                appendItem(items[tIndex]);
            }
        }
        addStandardCommand(12);
        addStandardCommand(5);
    }

    /**
     * Update visible modifiables.
     */
    public final void refreshSelection() {
        super.refreshSelection();
        // items[0] is always created by buildItems, so buildItems must run before this.
        items[0].setTextWithLines(ServerConfig.getServerParam((short) 0x02), 0x14, 0x0);
        clearFocus(true);
        selectById(1, false);
    }

    /**
     * {@inheritDoc}
     */
    protected final void onItemFocused(Element element) {
        BaseItem item;
        // zOrder matches the id given to each LocationPickerItem: 1 upgrade, 2 support call, 3
        // code entry.
        switch (element.zOrder) {
            case 1: {
                SyncController.autoStart = true;
                ((SyncController) ((GameController) (item = this.owner).owner).getGameScreen(211)).restart();
                break;
            }

            case 2: {
                GameController controller = (GameController) this.controller;
                controller.imageLoader.submitInput(ServerConfig.getServerParam((short) 3));
                break;
            }

            case 3: {
                SyncController.autoStart = true;
                item = this.owner;
                item.owner.removeScreen(206);
                break;
            }

            default: {
                break;
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    public final void onCommand(CommandItem cmd) {
        super.onCommand(cmd);
    }
}
