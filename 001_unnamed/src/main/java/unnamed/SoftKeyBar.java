/*
 * Bottom soft-key bar for a MasterCanvas. setCommands merges a command set into SoftKeyItem
 * wrappers and assigns them to more, left, right and center slots by count, default command and
 * isOkOrBackCommand. layoutItems and paint place the slots in thirds of the screen width, and the
 * key and pointer handlers send the chosen Command to the CommandListener. The more slot can hold
 * an overflow list whose open state is isMoreOpen; the separate menuOpen flag, set by show and
 * cleared by hide, collapses the bar, and hide may arm a 5 second AutoCloseTask. setModel supplies
 * the more and back commands and the labels, so it comes first.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyBar extends CommandUtils {
    /**
     * Loaded once when the class initialises. It is null if EncodingUtil.isSupported() is true or
     * the resource cannot be read, and it is drawn at the bottom centre while menuOpen on touch
     * screens.
     */
    private static final Image blueCircle = loadImage("/circle_blue.png");
    private MasterCanvas canvas;
    private CommandListener listener;
    /**
     * Holds SoftKeyItem wrappers, not raw Commands. setCommands keeps it in step with the caller's
     * set; with more than three commands it is trimmed to the overflow list shared with the more
     * item.
     */
    private Vector commands = new Vector();
    private Command activeCommand;

    /* Command pseudo-items */
    private SoftKeyItem moreItem;
    /**
     * paint and layoutItems place moreItem in the left third, leftItem in the middle third, and
     * rightItem and centerItem both in the right third, with centerItem drawn only while the more
     * list is open.
     */
    private SoftKeyItem leftItem;
    private SoftKeyItem rightItem;
    private SoftKeyItem centerItem;

    /* Special commands */
    private Command moreCommand;
    /**
     * Created by setModel. It fills the center slot and is the fallback command for the right key
     * while the more list is open.
     */
    private Command backCommand;
    private Command defaultCommand;

    /**
     * When true, the bar itself is hidden: getBarHeight returns 0 and paint draws only the circle.
     * This is separate from isMoreOpen, which tracks the more list.
     */
    private boolean menuOpen;
    /**
     * These decide whether a key or a pointer release while menuOpen first hides the menu and arms
     * the 5 second auto-close.
     */
    private boolean autoCloseOnKey = true;
    private boolean autoCloseOnPointer = true;

    /* Auto-close task */
    private TimerTask autoCloseTask;
    /**
     * Supplies the labels for the more and back commands, plus the select label painted over the
     * middle slot while the more list is open; paint dereferences it in that case.
     */
    private SoftKeys model;
    private boolean pendingRefresh;

    public SoftKeyBar(MasterCanvas canvas, CommandListener listener) {
        this.menuOpen = false;
        this.canvas = canvas;
        this.listener = listener;
    }

    /* ---- Model management ---- */

    public final void setModel(SoftKeys model) {
        // Each call replaces moreCommand and backCommand with new objects, so run it before
        // setCommands; a layout built earlier keeps the old commands.
        this.model = model;
        this.moreCommand = new ConnectTransportTask(this, this.model.menuLabel, 4, 1);
        this.backCommand = new PollTransportTask(this, this.model.cancelLabel, 3, 1);
    }

    final SoftKeys getModel() {
        return this.model;
    }

    final MasterCanvas getCanvas() {
        return this.canvas;
    }

    public final void onValueChanged(int index, int value) {
        if (this.moreItem != null) {
            this.moreItem.onDrag(index, value);
        }
    }

    /* ---- Command management ---- */

    public final synchronized void setCommands(Vector newCommands, Command defaultCmd, boolean forceRefresh) {
        boolean needsLayout = false;

        // Merge step: commands new to the bar are wrapped by createItem and appended, surviving
        // wrappers keep their order and state, and wrappers whose command is absent are then
        // dropped. Matching uses equals, null entries are skipped, and duplicates yield one
        // wrapper. Example: held [A,B] and new [B,C] give [A,B,C] after adding and [B,C] after
        // removal.
        if (newCommands != null) {
            // Add new commands
            for (int i = 0; i < newCommands.size(); i++) {
                Command cmd = (Command) newCommands.elementAt(i);
                if (cmd == null) continue;
                boolean found = false;
                for (int j = 0; j < this.commands.size(); j++) {
                    SoftKeyItem existing = (SoftKeyItem) this.commands.elementAt(j);
                    if (existing.getCommand().equals(cmd)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.commands.addElement(createItem(this, cmd));
                    needsLayout = true;
                }
            }
            // Remove stale commands
            for (int i = 0; i < this.commands.size(); i++) {
                SoftKeyItem item = (SoftKeyItem) this.commands.elementAt(i);
                Command cmd = item.getCommand();
                boolean found = false;
                for (int j = 0; j < newCommands.size(); j++) {
                    if (cmd.equals((Command) newCommands.elementAt(j))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.commands.removeElement(item);
                    needsLayout = true;
                    // Step back because removeElement shifts the following items left; without
                    // this the next item would be skipped.
                    i--;
                }
            }
        } else if (this.commands != null && this.commands.size() > 0) {
            this.commands.removeAllElements();
            needsLayout = true;
        }

        this.defaultCommand = defaultCmd;
        this.moreItem = null;
        this.leftItem = null;
        this.rightItem = null;

        if (this.commands != null && this.commands.size() > 0) {
            // isOkOrBackCommand(x, y) serves as the test of whether x takes the right slot over y.
            // A single command goes right if it passes against null and left otherwise, and no
            // more slot is used.
            if (this.commands.size() == 1) {
                SoftKeyItem item = (SoftKeyItem) this.commands.elementAt(0);
                if (isOkOrBackCommand(item.getCommand(), null)) {
                    this.rightItem = item;
                } else {
                    this.leftItem = item;
                }
            } else if (this.commands.size() == 2) {
                SoftKeyItem a = (SoftKeyItem) this.commands.elementAt(0);
                SoftKeyItem b = (SoftKeyItem) this.commands.elementAt(1);
                if (isOkOrBackCommand(a.getCommand(), b.getCommand())) {
                    this.leftItem = b;
                    this.rightItem = a;
                } else if (isOkOrBackCommand(b.getCommand(), a.getCommand())) {
                    this.leftItem = a;
                    this.rightItem = b;
                } else if (this.defaultCommand == a.getCommand()) {
                    this.leftItem = a;
                    this.moreItem = b;
                } else {
                    this.leftItem = b;
                    this.moreItem = a;
                }
                // When no more slot is in use, a back-type left command moves into more, leaving
                // the middle slot empty.
                if (this.moreItem == null && isBackType(this.leftItem.getCommand())) {
                    this.moreItem = this.leftItem;
                    this.leftItem = null;
                }
            } else if (this.commands.size() == 3) {
                SoftKeyItem a = (SoftKeyItem) this.commands.elementAt(0);
                SoftKeyItem b = (SoftKeyItem) this.commands.elementAt(1);
                SoftKeyItem c = (SoftKeyItem) this.commands.elementAt(2);
                // A command takes the right slot only if it wins against both others; of the
                // remaining pair, the default goes left and the other goes into more. If none wins
                // against both, a default b or c goes left, with the other of b and c on the right
                // and a in more; with any other default, a goes left, b goes into more and c goes
                // right.
                boolean aIsRight = isOkOrBackCommand(a.getCommand(), c.getCommand()) && isOkOrBackCommand(a.getCommand(), b.getCommand());
                boolean bIsRight = isOkOrBackCommand(b.getCommand(), c.getCommand()) && isOkOrBackCommand(b.getCommand(), a.getCommand());
                boolean cIsRight = isOkOrBackCommand(c.getCommand(), a.getCommand()) && isOkOrBackCommand(c.getCommand(), b.getCommand());
                if (aIsRight) {
                    if (this.defaultCommand == b.getCommand()) {
                        this.leftItem = b;
                        this.moreItem = c;
                    } else {
                        this.leftItem = c;
                        this.moreItem = b;
                    }
                    this.rightItem = a;
                } else if (bIsRight) {
                    if (this.defaultCommand == c.getCommand()) {
                        this.leftItem = c;
                        this.moreItem = a;
                    } else {
                        this.leftItem = a;
                        this.moreItem = c;
                    }
                    this.rightItem = b;
                } else if (cIsRight) {
                    if (this.defaultCommand == a.getCommand()) {
                        this.leftItem = a;
                        this.moreItem = b;
                    } else {
                        this.leftItem = b;
                        this.moreItem = a;
                    }
                    this.rightItem = c;
                } else if (this.defaultCommand == b.getCommand()) {
                    this.leftItem = b;
                    this.moreItem = a;
                    this.rightItem = c;
                } else if (this.defaultCommand == c.getCommand()) {
                    this.leftItem = c;
                    this.moreItem = a;
                    this.rightItem = b;
                } else {
                    this.leftItem = a;
                    this.moreItem = b;
                    this.rightItem = c;
                }
                // A back-type left command trades places with the more item.
                if (isBackType(this.leftItem.getCommand())) {
                    SoftKeyItem tmp = this.moreItem;
                    this.moreItem = this.leftItem;
                    this.leftItem = tmp;
                }
            } else {
                // More than 3 commands: right takes the preferred command, center the back
                // command, left the default command, and the rest go into the more menu.
                SoftKeyItem rightCandidate = null;
                SoftKeyItem defaultCandidate = null;
                // Scans in order, replacing the right candidate whenever an item wins against the
                // current one (null at first), so the last winner in the chain is kept. The
                // default is found by identity, not equals.
                for (int i = 0; i < this.commands.size(); i++) {
                    SoftKeyItem item = (SoftKeyItem) this.commands.elementAt(i);
                    Command rightCmd = rightCandidate != null ? rightCandidate.getCommand() : null;
                    if (isOkOrBackCommand(item.getCommand(), rightCmd)) {
                        rightCandidate = item;
                    }
                    if (item.getCommand() == this.defaultCommand) {
                        defaultCandidate = item;
                    }
                }
                // Both picks are removed from this.commands, which then becomes the overflow list
                // handed to the more item. The next setCommands call therefore treats them as new
                // and wraps them again.
                if (rightCandidate != null) {
                    this.rightItem = new SoftKeyItem(this, rightCandidate.getCommand());
                    this.commands.removeElement(rightCandidate);
                } else {
                    // With no candidate the right slot still exists but carries a null command,
                    // which handleKey ignores.
                    this.rightItem = new SoftKeyItem(this, null);
                }
                this.centerItem = new SoftKeyItem(this, this.backCommand);
                if (defaultCandidate != null) {
                    this.commands.removeElement(defaultCandidate);
                }
                if (this.moreItem != null && this.moreItem instanceof SubMenu) {
                    ((SubMenu) this.moreItem).setItems(this.moreCommand, this.commands);
                } else {
                    // Example: five commands with D winning and B as default give right=D, left=B
                    // and a more list of A, C and E. The more item shares the commands Vector
                    // itself.
                    this.moreItem = new CommandItem(this, this.moreCommand, this.commands);
                }
                this.leftItem = new SoftKeyItem(this, this.defaultCommand);
                this.activeCommand = this.defaultCommand;
            }
        }

        if (this.moreItem != null) this.moreItem.setCentered(true);
        if (this.leftItem != null) {
            this.leftItem.setCentered(true);
            this.leftItem.setAlignment(0);
        }
        if (this.rightItem != null) this.rightItem.setCentered(true);
        if (this.centerItem != null) this.centerItem.setCentered(true);
        this.layoutItems();

        // Any pending auto-close is cancelled after every update, so a timer armed for the
        // previous command set does not carry over.
        this.cancelAutoClose();
        this.pendingRefresh = false;
    }

    final void selectCommand(Command command) {
        // Picking the more command itself puts the default back in the left slot; any other choice
        // becomes the left command. A fresh wrapper is built, so the old left item's state is
        // discarded.
        this.activeCommand = (this.moreItem != null && command == this.moreItem.getCommand())
                ? this.defaultCommand : command;
        this.leftItem = new SoftKeyItem(this, this.activeCommand);
        this.leftItem.setCentered(true);
        this.leftItem.setAlignment(0);
        this.layoutItems();
        this.canvas.repaint();
    }

    /* ---- Layout / height ---- */

    public final int getBarHeight() {
        if (!this.menuOpen) {
            SoftKeyBar self = this;
            // Height is padding plus the small font height, with extra room on touch screens.
            // Example: font height 14 on a tall touch screen gives 7+14+2+10+20 = 53.
            int height = 7 + SoftKeyItem.smallFont.getHeight() + 2;
            if (self.canvas.hasPointerEvents()) {
                height += 10;
                if (CanvasHelper.getInstance().isTallScreen()) height += 20;
            }
            return height;
        }
        return 0;
    }

    /* ---- Hit testing ---- */

    public final boolean isMoreOpen() {
        // The open state belongs to the more item itself; with no more slot the list is never
        // open.
        return this.moreItem != null && this.moreItem.isSelectable();
    }

    public final boolean hitTest(int x, int y) {
        // While the list is open only it receives presses. Otherwise more, left and right are all
        // offered the press without short-circuit, and centerItem is not tested.
        if (this.isMoreOpen()) {
            return this.moreItem != null ? this.moreItem.handlePress(x, y) : this.isMoreOpen();
        }
        boolean any = false;
        if (this.moreItem != null && this.moreItem.handlePress(x, y)) any = true;
        if (this.leftItem != null && this.leftItem.handlePress(x, y)) any = true;
        if (this.rightItem != null && this.rightItem.handlePress(x, y)) any = true;
        return any;
    }

    public final boolean pointerDragged(int x, int y) {
        if (this.isMoreOpen()) {
            if (this.moreItem != null) this.moreItem.handlePointerMove(x, y);
        } else {
            if (this.moreItem != null) this.moreItem.handlePointerMove(x, y);
            if (this.leftItem != null) this.leftItem.handlePointerMove(x, y);
            if (this.rightItem != null) this.rightItem.handlePointerMove(x, y);
        }
        return this.isMoreOpen();
    }

    public final boolean pointerReleased(int x, int y) {
        boolean menuOpen = this.isMoreOpen();

        // With menuOpen and pointer auto-close on, any release only hides the menu and arms the
        // timer, returning the open state from before the release.
        if (this.autoCloseOnPointer && this.menuOpen) {
            this.hide(true);
            return menuOpen;
        }
        // The more item gets the first chance. The middle and right slots respond only when the
        // list is closed, and the center slot only when it is open. An unclaimed tap still reports
        // true while the list is open.
        if (this.moreItem != null && this.moreItem.handlePointerClick(x, y, this.listener, this.canvas)) {
            return true;
        }
        if (!menuOpen && this.leftItem != null && this.leftItem.handlePointerClick(x, y, this.listener, this.canvas)) {
            return true;
        }
        if (menuOpen) {
            if (this.centerItem != null && this.centerItem.handlePointerClick(x, y, this.listener, this.canvas)) {
                return true;
            }
        } else if (this.rightItem != null && this.rightItem.handlePointerClick(x, y, this.listener, this.canvas)) {
            return true;
        }
        return menuOpen;
    }

    /* ---- Key handling ---- */

    public final boolean handleKey(int keyCode) {
        // Key codes fall into four groups. -6 or any DEFAULT_KEYS entry fires the more command,
        // action keys fire leftItem, and -7 or any DEFAULT_MAP entry fires right or center. -11
        // acts like the latter without the auto-close check, and any other key goes to the open
        // list.
        boolean isLeftKey = false;
        if (keyCode == -6) {
            isLeftKey = true;
        } else {
            for (int i = 0; i < DisplaySettings.DEFAULT_KEYS.length; i++) {
                if (keyCode == DisplaySettings.DEFAULT_KEYS[i]) {
                    isLeftKey = true;
                    break;
                }
            }
        }

        if (isLeftKey) {
            // Hiding the menu does not end handling here: the more command is still sent if the
            // list is closed. The action and right branches, by contrast, return after hiding.
            if (this.menuOpen && this.autoCloseOnKey) this.hide(true);
            if (this.moreItem != null && this.moreItem.getCommand() != null && !this.isMoreOpen()) {
                this.listener.commandAction(this.moreItem.getCommand(), this.canvas);
                return true;
            }
        } else if (CommandUtils.isActionKey(keyCode)) {
            if (this.menuOpen && this.autoCloseOnKey) {
                this.hide(true);
                return true;
            }
            if (this.leftItem != null && this.leftItem.getCommand() != null) {
                CanvasHelper.getInstance().onValueChanged(this.canvas.getScreenWidth(), this.canvas.getScreenHeight());
                // the command may switch screens, which clears leftItem
                Command command = this.leftItem.getCommand();
                this.listener.commandAction(command, this.canvas);
                if (!(command instanceof MenuCommand) && this.moreItem != null) {
                    this.moreItem.onUpdate();
                }
                return true;
            }
        } else {
            boolean isRightKey = false;
            if (keyCode == -7) {
                isRightKey = true;
            } else {
                for (int i = 0; i < DisplaySettings.DEFAULT_MAP.length; i++) {
                    if (keyCode == DisplaySettings.DEFAULT_MAP[i]) {
                        isRightKey = true;
                        break;
                    }
                }
            }

            if (isRightKey) {
                if (this.menuOpen && this.autoCloseOnKey) {
                    this.hide(true);
                    return true;
                }
                if (this.isMoreOpen()) {
                    // While the list is open, the right key sends the center command instead, or
                    // backCommand if there is no center slot.
                    this.listener.commandAction(this.centerItem != null ? this.centerItem.getCommand() : this.backCommand, this.canvas);
                    return true;
                }
                if (this.rightItem != null && this.rightItem.getCommand() != null) {
                    this.listener.commandAction(this.rightItem.getCommand(), this.canvas);
                    return true;
                }
            } else if (keyCode == -11) {
                if (this.isMoreOpen()) {
                    this.listener.commandAction(this.centerItem != null ? this.centerItem.getCommand() : this.backCommand, this.canvas);
                    return true;
                }
                if (this.rightItem != null && this.rightItem.getCommand() != null) {
                    this.listener.commandAction(this.rightItem.getCommand(), this.canvas);
                    return true;
                }
            } else if (this.isMoreOpen() && this.commands.size() > 1) {
                this.moreItem.handleKey(keyCode, this.listener, this.canvas);
            }
        }
        return this.isMoreOpen();
    }

    public final boolean handleKeyIfOpen(int keyCode) {
        return this.isMoreOpen() ? handleKey(keyCode) : this.isMoreOpen();
    }

    public final boolean isOpen() {
        return this.isMoreOpen();
    }

    public final void setVisible(boolean visible, boolean autoCloseOnKey) {
        // visible=true opens the menu, which hides the bar; the second argument is passed to hide
        // as whether to arm auto-close.
        this.pendingRefresh = visible;
        if (visible) this.show();
        else this.hide(autoCloseOnKey);
    }

    public final void setAutoCloseOnPointer(boolean autoCloseOnPointer) {
        this.autoCloseOnPointer = autoCloseOnPointer;
    }

    public final void setAutoCloseOnKey(boolean autoCloseOnKey) {
        this.autoCloseOnKey = autoCloseOnKey;
    }

    /* ---- Paint ---- */

    public final void paint(Graphics g) {
        int width = this.canvas.getScreenWidth();
        int x1, x2;

        if (this.menuOpen) {
            // The circle is anchored at the horizontal centre of the bottom edge (33 = HCENTER |
            // BOTTOM).
            if (this.canvas.hasPointerEvents() && this.autoCloseOnPointer) {
                g.drawImage(blueCircle, width >> 1, this.canvas.getScreenHeight(), 33);
            }
        } else {
            int top = this.canvas.getTopOffset();
            int bottom = top + this.canvas.getScreenHeight();
            // Example: width 240 gives thirds of 80 and paint anchors of x1=42, x2=122 and x3=198,
            // while layoutItems positions items at 40, 120 and 200.
            int sectionWidth = width / 3;
            x1 = 2 + (sectionWidth >> 1);
            x2 = x1 + sectionWidth;
            int x3 = x2 + sectionWidth - 4;
            int height = this.getBarHeight();

            g.setColor(0xF7F7F7);
            g.fillRect(0, bottom, width, height);
            g.setColor(DisplaySettings.getTitleColor());
            g.drawRect(0, bottom, width - 1, height);

            if (this.moreItem != null && !this.isMoreOpen()) {
                this.moreItem.paintAt(g, x1, bottom);
            }
            if (this.leftItem != null) {
                if (this.isMoreOpen()) {
                    // With the list open, the middle slot shows the model's select label instead
                    // of its own.
                    this.leftItem.paintLabel(g, x2, bottom, this.model.selectLabel);
                } else {
                    this.leftItem.paintAt(g, x2, bottom);
                }
            }
            if (this.isMoreOpen()) {
                if (this.centerItem != null) this.centerItem.paintAt(g, x3, bottom);
                // paintExtra is called last, so its output lands over the bar.
                if (this.moreItem != null) this.moreItem.paintExtra(g);
            } else if (this.rightItem != null) {
                this.rightItem.paintAt(g, x3, bottom);
            }
        }
    }

    /* ---- Show/Hide ---- */

    public final void hide(boolean scheduleAutoClose) {
        // Clears menuOpen, relays out the items and asks the canvas to resize, since the bar
        // height returns from 0. The timer is rearmed only on request.
        this.menuOpen = false;
        this.cancelAutoClose();
        this.layoutItems();
        this.canvas.refreshSize();
        if (scheduleAutoClose) this.scheduleAutoClose(5000);
    }

    private void scheduleAutoClose(int delay) {
        // Only one AutoCloseTask is pending at a time; the old one is cancelled first.
        this.cancelAutoClose();
        this.autoCloseTask = new AutoCloseTask(this);
        CanvasHelper.scheduleTask(this.autoCloseTask, 5000);
    }

    private void cancelAutoClose() {
        if (this.autoCloseTask != null) {
            this.autoCloseTask.cancel();
            this.autoCloseTask = null;
        }
    }

    private void show() {
        // Opening the menu collapses the bar to height 0, so the canvas must recompute its size.
        this.menuOpen = true;
        this.canvas.refreshSize();
    }

    public final boolean isMenuOpen() {
        return this.menuOpen;
    }

    /* ---- Static helpers ---- */

    static int getDeviceFlag() {
        // Sign flag: 1 when CanvasHelper reports an inverted device, otherwise -1.
        return CanvasHelper.getInstance().isInverted() ? 1 : -1;
    }

    /* ---- Item creation ---- */

    private SoftKeyItem createItem(SoftKeyBar softKeyBar, Command command) {
        SoftKeyItem item;
        // MenuCommands become SubMenus whose children are built recursively, so nested menus nest
        // their items. The command's handler is replaced each time a wrapper is made, linking it
        // to the newest item.
        if (command instanceof MenuCommand) {
            MenuCommand menuCmd = (MenuCommand) command;
            Vector subCommands = menuCmd.subCommands;
            Vector subItems = new Vector();
            for (int i = 0; i < subCommands.size(); i++) {
                subItems.addElement(createItem(softKeyBar, (Command) subCommands.elementAt(i)));
            }
            item = new SubMenu(softKeyBar, command, subItems, true);
            menuCmd.handler = new SubMenuHandler(this, item);
        } else if (command instanceof ButtonCommand) {
            item = new ButtonItem(softKeyBar, command);
        } else {
            item = new SoftKeyItem(softKeyBar, command);
        }
        return item;
    }

    private void layoutItems() {
        int width = this.canvas.getScreenWidth();
        int height = this.canvas.getScreenHeight();
        // Items sit 2 pixels below the screen area. Example: width 240 gives a third of 80 and
        // anchors of 40, 120 and 200; right and center share the last anchor.
        int top = CanvasHelper.getInstance().getOffset() + height + 2;
        int sectionWidth = width / 3;
        int x1 = sectionWidth >> 1;
        int x2 = x1 + sectionWidth;
        int x3 = x2 + sectionWidth;

        if (this.moreItem != null) {
            this.moreItem.setCentered(true);
            this.moreItem.setWidth(sectionWidth);
            this.moreItem.setPosition(x1, top);
            this.moreItem.setWidth(sectionWidth);
            this.moreItem.setAlignment(1);
        }
        if (this.rightItem != null) {
            this.rightItem.setCentered(true);
            this.rightItem.setWidth(sectionWidth);
            this.rightItem.setPosition(x3, top);
            this.rightItem.setWidth(sectionWidth);
            this.rightItem.setAlignment(2);
        }
        if (this.centerItem != null) {
            this.centerItem.setCentered(true);
            this.centerItem.setWidth(sectionWidth);
            this.centerItem.setPosition(x3, top);
            this.centerItem.setWidth(sectionWidth);
            this.centerItem.setAlignment(2);
        }
        if (this.leftItem != null) {
            this.leftItem.setCentered(true);
            this.leftItem.setWidth(sectionWidth);
            this.leftItem.setPosition(x2, top);
            this.leftItem.setWidth(sectionWidth);
            this.leftItem.setAlignment(0);
        }
    }

    private static boolean isBackType(Command command) {
        // Type 5 decides only whether a left command is moved to the more slot in the two- and
        // three-command layouts.
        return command.getCommandType() == 5;
    }

    public final void refreshMore() {
        if (this.moreItem != null) {
            this.moreItem.onUpdate();
            // Refreshing while menuOpen restarts the 5 second timer.
            if (this.menuOpen) this.scheduleAutoClose(5000);
        }
        this.canvas.repaint();
    }

    private static Image loadImage(String path) {
        // No image is loaded when EncodingUtil.isSupported() is true, and a missing resource also
        // yields null.
        if (EncodingUtil.isSupported()) return null;
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * These static accessors give other classes in the package the private fields, plus the show
     * and cancel steps.
     */
    static void showMenuOf(SoftKeyBar softKeyBar) {
        softKeyBar.show();
    }

    static MasterCanvas canvasOf(SoftKeyBar softKeyBar) {
        return softKeyBar.canvas;
    }

    static Command activeCommandOf(SoftKeyBar softKeyBar) {
        return softKeyBar.activeCommand;
    }

    static CommandListener listenerOf(SoftKeyBar softKeyBar) {
        return softKeyBar.listener;
    }

    static SoftKeyItem moreItemOf(SoftKeyBar softKeyBar) {
        return softKeyBar.moreItem;
    }

    static void cancelAutoCloseOf(SoftKeyBar softKeyBar) {
        softKeyBar.cancelAutoClose();
    }

    static boolean pendingRefreshOf(SoftKeyBar softKeyBar) {
        return softKeyBar.pendingRefresh;
    }
}
