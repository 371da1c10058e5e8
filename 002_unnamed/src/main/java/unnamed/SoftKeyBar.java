/*
 * Lays out and paints a two-label soft-key bar along the bottom of the screen and maps key codes
 * to the CommandItem each key should trigger. configure sets the geometry from the shared
 * MainCanvas and takes fixed items from its softKeys. setLinks stores the selected and focus
 * items, and setAction chooses which items fill the left and right places for the current mode and
 * action. updateText turns those items into laid-out character arrays that paint draws.
 * pickSpecialItem must run before getItemFor for the same key, because it sets a flag that
 * getItemFor reads and then clears.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar
{
    private int width;
    protected int titleHeight;
    /**
     * Top y of the bar: screen height minus titleHeight, or the full height when layoutType is -1
     * and no bar is shown.
     */
    protected int contentY;
    private MainCanvas model;
    /**
     * -1 means no bar, 1 puts both labels on the right with the right label at the top of the
     * screen, and any other value puts the labels at the two bottom corners.
     */
    protected int layoutType;
    private int height;
    private CommandItem defaultItem;
    private CommandItem nextItem;
    private CommandItem fallbackItem;
    private CommandItem cancelItem;
    private CommandItem selectedItem;
    private CommandItem focusItem;
    private CommandItem leftItem;
    private CommandItem rightItem;
    /**
     * Laid-out characters for the left label (primaryText) and the right label (secondaryText).
     * They are null when no label is shown and are reset whenever the screen size changes.
     */
    private char[] primaryText;
    private char[] secondaryText;
    /**
     * Set by pickSpecialItem and read and cleared by getItemFor, so the pressed-key item replaces
     * the right item for one key press only.
     */
    private boolean usingAltItem;
    /**
     * Selects which layout and key-mapping rules apply. Mode 1 treats slot -1 items specially, and
     * mode 4 draws the left label centered.
     */
    protected short mode;
    protected short action;
    /**
     * Set by the canvas when the command menu got items for the current screen: the left place
     * then uses the fixed default item (which opens that menu) instead of the selected item, and
     * mode 4 stops drawing its label centered.
     */
    protected boolean readOnly;
    /**
     * Label changes still to be drawn; while above zero the canvas repaints the content under an
     * open menu.
     */
    protected int pendingCount;
    
    protected SoftKeyBar() {
        this.usingAltItem = false;
        this.model = MainCanvas.instance;
        this.mode = 0;
        this.layoutType = 0;
        this.action = 0;
        this.selectedItem = null;
        this.focusItem = null;
        this.rightItem = null;
        this.leftItem = null;
    }
    
    public final void configure(final int layoutType, final int mode) {
        this.mode = (short)mode;
        this.layoutType = layoutType;
        // Fixed soft-key items taken from MainCanvas by index. They back defaults, cancel and
        // fallback choices in setAction and getItemFor.
        this.defaultItem = this.model.softKeys[1];
        this.nextItem = this.model.softKeys[6];
        this.cancelItem = this.model.softKeys[4];
        this.fallbackItem = this.model.softKeys[5];
        final int screenWidth = this.model.screenWidth;
        final int screenHeight = this.model.screenHeight;
        // the stored width is cleared, so any non-zero screen width triggers a new layout
        this.width = 0;
        boolean firstLayout = false;
        if (screenWidth != this.width || screenHeight != this.height) {
            this.primaryText = null;
            this.secondaryText = null;
            // A height of zero means configure has never laid out the bar. In that case updateText
            // is skipped because no items have been assigned yet.
            if (this.height == 0) {
                firstLayout = true;
            }
            else {
                firstLayout = false;
            }
            this.width = screenWidth;
            this.height = screenHeight;
            if (this.layoutType == -1) {
                this.titleHeight = 0;
                // With no bar, contentY is the full screen height and no repaint is requested.
                this.contentY = this.height;
                this.model.fullRepaint = false;
                return;
            }
            // The bar is one line of the default font plus 6 pixels. For example, a 320-pixel
            // screen with spacing 14 gives titleHeight 20 and contentY 300.
            this.titleHeight = this.model.defaultFont.spacing + 6;
            this.contentY = this.height - this.titleHeight;
            if (!firstLayout) {
                this.updateText();
            }
            this.model.fullRepaint = true;
        }
    }
    
    /**
     * Returns the item only if it fits the current mode. Mode 1 needs an enabled item with text
     * and slot -1; modes 2 and 3 need an enabled item with text and a non-negative position. All
     * other modes, and a null item, give null.
     */
    protected final CommandItem filterItem(final CommandItem commandItem) {
        CommandItem result = null;
        if (commandItem != null) {
            switch (this.mode) {
                case 1: {
                    result = ((commandItem.enabled && commandItem.text != null && commandItem.slot == -1) ? commandItem : null);
                    break;
                }
                case 2:
                case 3: {
                    result = ((commandItem.enabled && commandItem.text != null && commandItem.position >= 0) ? commandItem : null);
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Disabled or null items are stored as null, so later checks only need to test for null.
     */
    protected final void setLinks(final CommandItem selected, final CommandItem focus) {
        if (focus != null && focus.enabled) {
            this.focusItem = focus;
        }
        else {
            this.focusItem = null;
        }
        if (selected != null && selected.enabled) {
            this.selectedItem = selected;
        }
        else {
            this.selectedItem = null;
        }
    }
    
    /**
     * Clears both places, then fills them from action: 3 shows one override or fallback item, 2
     * shows cancel and fallback, and 1 shows the selected/default and focus items. Mode 1 mirrors
     * the sides. Labels are rebuilt at the end unless there is no bar.
     */
    protected final void setAction(final int action, final CommandItem override) {
        this.rightItem = null;
        this.leftItem = null;
        this.action = (short)action;
        switch (this.mode) {
            case 0:
            case 2:
            case 3:
            case 4: {
                switch (action) {
                    case 3: {
                        // While the controller is busy, action 3 leaves both places empty.
                        if (!MainCanvas.controller.isBusy()) {
                            CommandItem item;
                            if (override == null) {
                                item = this.fallbackItem;
                            }
                            else {
                                item = override;
                            }
                            this.rightItem = item;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.leftItem = this.cancelItem;
                        this.rightItem = this.fallbackItem;
                        break;
                    }
                    case 1: {
                        if (this.readOnly) {
                            this.leftItem = this.defaultItem;
                        }
                        else {
                            this.leftItem = this.selectedItem;
                        }
                        this.rightItem = this.focusItem;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (action) {
                    case 3: {
                        if (!MainCanvas.controller.isBusy()) {
                            CommandItem item;
                            if (override == null) {
                                item = this.fallbackItem;
                            }
                            else {
                                item = override;
                            }
                            this.leftItem = item;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.leftItem = null;
                        this.rightItem = this.cancelItem;
                        break;
                    }
                    case 1: {
                        if (this.readOnly) {
                            this.leftItem = this.defaultItem;
                            this.rightItem = this.focusItem;
                            break;
                        }
                        // In mode 1 an item with slot -1 always goes to the side whose label
                        // updateText hides in this mode (the right), and a slot item goes to the
                        // left. With one item present, its slot alone decides the side.
                        if (this.selectedItem != null) {
                            if (this.focusItem != null) {
                                if (this.focusItem.slot == -1) {
                                    this.rightItem = this.focusItem;
                                    this.leftItem = this.selectedItem;
                                }
                                else {
                                    this.rightItem = this.selectedItem;
                                    this.leftItem = this.focusItem;
                                }
                                break;
                            }
                            this.leftItem = this.selectedItem;
                            break;
                        }
                        else {
                            if (this.focusItem != null) {
                                if (this.focusItem.slot == -1) {
                                    this.leftItem = this.focusItem;
                                    break;
                                }
                                this.rightItem = this.focusItem;
                                break;
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
        if (this.layoutType != -1) {
            this.updateText();
        }
    }
    
    protected final void updateText() {
        if (this.layoutType == -1) {
            return;
        }
        // Each label may use half of the width left after a 28-pixel margin. For example, width
        // 240 gives (240 - 28) >> 1 = 106 pixels.
        final int maxWidth = this.width - 28 >> 1;
        CommandItem left = this.leftItem;
        CommandItem right = this.rightItem;
        // In mode 1 a right item with slot -1 gets no visible label. In other modes, while a
        // confirmation is pending under action 1, the pressed-key item's label replaces the right
        // one.
        if (this.mode == 1) {
            if (right != null && right.slot == -1) {
                right = null;
            }
        }
        else if (this.action == 1 && this.model.confirmPending && this.model.pressedKey != null) {
            right = this.model.pressedKey;
        }
        final TextFont defaultFont = this.model.defaultFont;
        if (left == null) {
            this.primaryText = null;
        }
        else {
            // An item's cached chars are used when present. Text is laid out again only when there
            // are no chars or they are wider than maxWidth.
            this.primaryText = left.chars;
            if (this.primaryText == null && left.text != null) {
                this.primaryText = UiUtils.layoutStringToChars(left.text, defaultFont, maxWidth);
            }
            else if (defaultFont.charsWidthRange(this.primaryText, 0, this.primaryText.length) > maxWidth) {
                this.primaryText = UiUtils.layoutStringToChars(left.text, defaultFont, maxWidth);
            }
        }
        if (right == null) {
            this.secondaryText = null;
        }
        else {
            this.secondaryText = right.chars;
            if (this.secondaryText == null && right.text != null) {
                this.secondaryText = UiUtils.layoutStringToChars(right.text, defaultFont, maxWidth);
            }
            else if (defaultFont.charsWidthRange(this.secondaryText, 0, this.secondaryText.length) > maxWidth) {
                this.secondaryText = UiUtils.layoutStringToChars(right.text, defaultFont, maxWidth);
            }
        }
        this.model.fullRepaint = true;
    }
    
    /**
     * Draws nothing when action is 0. Otherwise it fills the bar background and then draws the
     * left, centered and right labels with the default font in colorPanel.
     */
    protected final void paint(final Graphics graphics, final boolean forceCenter) {
        int leftDisabled = 0;
        boolean centered;
        if (this.mode != 4) {
            centered = false;
        }
        else {
            // Mode 4 moves the left label to the center when action is 2 or an editable left item
            // exists; forceCenter can also turn centering on. This is the same condition
            // getItemFor uses for centerShown.
            if (this.action == 2 || (this.leftItem != null && !this.readOnly)) {
                leftDisabled = 1;
            }
            centered = ((forceCenter || leftDisabled == 1) ? true : false);
        }
        final boolean drawCenter = centered;
        if (this.action == 0) {
            return;
        }
        final int edge = this.width - 7;
        int rightX;
        int leftX;
        int leftY;
        int rightY;
        int leftAnchor;
        switch (this.layoutType) {
            default: {
                rightX = edge;
                leftX = 7;
                rightY = leftY = this.contentY + 3;
                // Anchor values are the MIDP Graphics constants: 20 is TOP|LEFT, 24 is TOP|RIGHT
                // and 17 is TOP|HCENTER.
                leftAnchor = 20;
                break;
            }
            case 1: {
                rightX = edge;
                leftX = edge;
                leftY = this.contentY + 3;
                rightY = 3;
                leftAnchor = 24;
                break;
            }
        }
        // For this one colorIcon value the game screen image is drawn, or the bar is filled with
        // colorLight when there is no image. Any other colorIcon fills the bar with that color.
        if (Settings.colorIcon == -16777216) {
            if (this.model.displayedScreen.image != null) {
                graphics.drawImage(this.model.displayedScreen.image, 0, 0, 0);
            }
            else {
                graphics.setColor(Settings.colorLight);
                graphics.fillRect(0, this.contentY, this.width + 1, this.titleHeight + 1);
            }
        }
        else {
            graphics.setColor(Settings.colorIcon);
            graphics.fillRect(0, this.contentY, this.width + 1, this.titleHeight + 1);
        }
        graphics.setColor(Settings.colorPanel);
        if (this.primaryText != null && leftDisabled == 0) {
            this.model.defaultFont.drawChars(this.primaryText, graphics, leftX, leftY, leftAnchor);
        }
        if (drawCenter) {
            // Center x is (width + 6) >> 1; for width 240 that is 123. The cancel item's chars are
            // used when the view is read-only or has no left label.
            final int centerX = this.width + 6 >> 1;
            char[] chars = this.cancelItem.chars;
            if (!this.readOnly && this.primaryText != null) {
                chars = this.primaryText;
            }
            this.model.defaultFont.drawChars(chars, graphics, centerX, leftY, 17);
        }
        if (this.secondaryText != null) {
            this.model.defaultFont.drawChars(this.secondaryText, graphics, rightX, rightY, 24);
        }
    }
    
    /**
     * Marks the bar for a redraw: the canvas repaints the overlay over the bar's strip.
     */
    protected final void refresh() {
        this.model.fullRepaint = true;
        this.model.addDirtyRect(0, this.contentY, this.width, this.titleHeight);
    }
    
    /**
     * Draws a caption in the bar, tinted 160 of the way between colorPanel and colorIcon. Nothing
     * is drawn for a null string, layout 1 or mode 4. Style 1 draws bottom-centered text, style 2
     * draws boxed text, and any other style draws nothing.
     */
    protected final void paintLabel(final Graphics graphics, final int style, final String s) {
        if (s == null || this.layoutType == 1) {
            return;
        }
        if (this.mode == 4) {
            return;
        }
        final int blendColor = UiUtils.blendColor(160, Settings.colorPanel, Settings.colorIcon);
        switch (style) {
            default: {
                break;
            }
            case 1: {
                final TextFont centerFont = ServerConfig.mediumBoldFont;
                final int x = this.width >> 1;
                // Bottom anchor (0x20 | 0x1 is BOTTOM|HCENTER) two pixels above the screen bottom,
                // since contentY + titleHeight is the full height.
                final int y = this.contentY + this.titleHeight - 3 + 1;
                graphics.setColor(blendColor);
                centerFont.drawString(s, graphics, x, y, 0x20 | 0x1);
                return;
            }
            case 2: {
                final TextFont defaultFont = this.model.defaultFont;
                // The box is the text width plus 5 and is centered. For example, width 240 and
                // text 50 give boxWidth 55 and x = 92, and the text starts 2 pixels inside at 94.
                int boxWidth = defaultFont.stringWidth(s) + 5;
                int x = this.width - boxWidth >> 1;
                int y = this.contentY + 3;
                graphics.setColor(Settings.colorPanel);
                graphics.drawRect(x, y + 1, boxWidth, defaultFont.spacing - 2);
                graphics.setColor(blendColor);
                ++x;
                ++x;
                defaultFont.drawString(s, graphics, x, y, 0x4 | 0x10);
                break;
            }
        }
    }
    
    /**
     * Says whether the bar handles the key code. Key 2097152, or any key under action 3, is always
     * accepted; the other codes depend on mode and on which items are shown.
     */
    protected final boolean acceptsKey(final int key) {
        boolean accepted = key == 2097152 || this.action == 3;
        // Requires leftItem.text and cancelItem.text to be non-null whenever a left item is set on
        // an editable view.
        final boolean leftCustom = !this.readOnly && this.leftItem != null && !this.leftItem.text.equals(this.cancelItem.text);
        switch (this.mode) {
            case 0:
            case 2:
            case 3:
            case 4: {
                accepted |= (key == 1048576 || key == 3145728 || key == 4194304);
                // In mode 4, key 327680 is taken only when the left item is editable and differs
                // from cancel.
                if (key == 327680 && this.mode == 4 && leftCustom) {
                    accepted = true;
                    break;
                }
                break;
            }
            case 1: {
                accepted |= (key == 1048576 || key == 3145728);
                if (this.action == 2) {
                    accepted |= (key == 327680);
                    break;
                }
                // In mode 1, key 327680 is accepted under action 2, or when the right item has a
                // real slot (not -1).
                if (this.rightItem != null && this.rightItem.slot != -1) {
                    accepted |= (key == 327680);
                    break;
                }
                break;
            }
        }
        return accepted;
    }
    
    /**
     * Returns the model's pressed-key item, and sets usingAltItem, only for key 4194304 under
     * action 1 with a confirmation pending. Otherwise it returns null and clears the flag.
     */
    protected final CommandItem pickSpecialItem(final int key) {
        CommandItem pressedKey = null;
        this.usingAltItem = false;
        if (this.action == 1 && this.model.pressedKey != null && this.model.confirmPending && key == 4194304) {
            pressedKey = this.model.pressedKey;
            this.usingAltItem = true;
        }
        return pressedKey;
    }
    
    protected final CommandItem getItemFor(final int key) {
        // True exactly when paint centers the left label in mode 4. In that case key 3145728
        // returns null, because the left corner shows no label.
        final boolean centerShown = this.action == 2 || (!this.readOnly && this.leftItem != null);
        CommandItem commandItem = null;
        switch (this.mode) {
            case 0:
            case 2:
            case 3:
            case 4: {
                switch (key) {
                    case 327680: {
                        commandItem = this.leftItem;
                        break;
                    }
                    case 2097152: {
                        if (this.action == 2) {
                            commandItem = this.fallbackItem;
                        }
                        else if (this.rightItem != null) {
                            // An item that has both a slot and a position is not returned
                            // directly; the fixed next item is used instead, as it is when there
                            // is no right item.
                            if (this.rightItem.slot >= 0 && this.rightItem.position >= 0) {
                                commandItem = this.nextItem;
                            }
                            else {
                                commandItem = this.rightItem;
                            }
                        }
                        else {
                            commandItem = this.nextItem;
                        }
                        break;
                    }
                    case 1048576: {
                        if (this.action == 2) {
                            commandItem = this.fallbackItem;
                        }
                        else {
                            commandItem = this.defaultItem;
                        }
                        break;
                    }
                    case 3145728: {
                        commandItem = this.leftItem;
                        if (commandItem == this.defaultItem && this.action == 2) {
                            commandItem = this.fallbackItem;
                        }
                        if (centerShown && this.mode == 4) {
                            commandItem = null;
                            break;
                        }
                        break;
                    }
                    case 4194304: {
                        // Uses the pressed-key item only if pickSpecialItem just flagged it, then
                        // clears the flag so the next press falls back to the right item.
                        if (this.usingAltItem) {
                            commandItem = this.model.pressedKey;
                        }
                        else {
                            commandItem = this.rightItem;
                        }
                        this.usingAltItem = false;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (key) {
                    case 327680:
                    case 4194304: {
                        commandItem = this.rightItem;
                        // Under action 1, a slot -1 right item has no visible label in mode 1 (see
                        // updateText), so pressing its key returns null.
                        if (commandItem != null && commandItem.slot == -1 && this.action == 1) {
                            commandItem = null;
                            break;
                        }
                        break;
                    }
                    case 2097152: {
                        if (this.action == 2) {
                            commandItem = this.fallbackItem;
                        }
                        else if (this.rightItem != null && this.rightItem.slot == -1) {
                            commandItem = this.rightItem;
                        }
                        else if (this.leftItem != null && this.leftItem.slot == -1) {
                            commandItem = this.leftItem;
                        }
                        break;
                    }
                    case 1048576: {
                        if (this.action == 2) {
                            commandItem = this.fallbackItem;
                        }
                        else {
                            commandItem = this.defaultItem;
                        }
                        break;
                    }
                    case 3145728: {
                        commandItem = this.leftItem;
                        if (commandItem == this.defaultItem && this.action == 2) {
                            commandItem = this.fallbackItem;
                        }
                        break;
                    }
                }
                break;
            }
        }
        return commandItem;
    }
}
