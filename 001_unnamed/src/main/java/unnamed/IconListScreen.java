/*
 * Lists the current route's segments as icon rows and keeps one row highlighted as the route
 * advances. onEnter builds the rows, resets the cursor, places the first highlight through
 * onSuspend and registers the screen as the worker's target. Later onSuspend calls move the
 * highlight, and needsData clears the visible flag and unregisters from the worker. Commands
 * reopen the list through action 20, go back, or resume the screen state.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class IconListScreen extends BaseCanvas {
    private Command openCommand;
    private Command exitCommand;
    private Command selectCommand;
    private Command emptyCommand;
    private CommandMenu2 itemList;
    private StringBuffer textBuffer;
    private int selectedIndex;
    private int previousIndex;
    private boolean visible;

    /**
     * The command fields take their labels from other Labels entries: openCommand shows the back
     * label, exitCommand the select label and selectCommand the retry label. emptyCommand and
     * exitCommand are added only when rerouting is not enabled.
     */
    public IconListScreen() {
        openCommand = new ListenerCommand(Labels.backCommand, this);
        exitCommand = new ListenerCommand(Labels.selectCommand, this);
        new OwnerAction(this, StringTable.get((short) 700), 1, 3);
        selectCommand = new ListenerCommand(Labels.retryCommand, this);
        emptyCommand = new ListenerCommand(Labels.unlabeledCommand, this);
        textBuffer = new StringBuffer(128);
        selectedIndex = 0;
        previousIndex = -1;
        itemList = new SeparatorRenderer(new FormTitle(StringTable.get((short) 24)),
                Styles.selectedItemStyle);
        itemList.addCommand(openCommand, false);
        if (!context.isRerouteEnabled()) {
            itemList.addCommand(emptyCommand, true);
            itemList.addCommand(exitCommand, false);
        }
        itemList.addCommand(selectCommand, false);
    }

    /**
     * emptyCommand, like any unmatched command, falls through every branch with no effect.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (command == openCommand) {
            openSelected();
        }
        else if (command == selectCommand) {
            goBackAction();
        }
        else if (command == exitCommand) {
            screenState.resume();
        }
    }

    public final void onEnter() {
        NavRoute session = context.getRouteSession();
        Enumeration routeStep = session.getSegments();
        if (routeStep != null) {
            Image directionIcon;
            while (routeStep.hasMoreElements()) {
                MapEntry mnemonic = (MapEntry) routeStep.nextElement();
                directionIcon = context.getDataSource().getIcon(mnemonic);
                // Each segment icon is scaled to 22 by 22 pixels before it becomes a row.
                directionIcon = LaneImageFactory.scaleImage(directionIcon, 22, 22, 255);
                // textBuffer is shared by all segments, so it is emptied before each appendTo
                // writes one segment's text.
                textBuffer.setLength(0);
                mnemonic.appendTo(textBuffer);
                String routeDir = textBuffer.toString();
                FontToggleItem item = new FontToggleItem(directionIcon, routeDir, false,
                        Styles.switchStyle);
                itemList.addItem(item, false);
            }
            itemList.model.rebuild();
        }
        // previousIndex -1 marks that no row is highlighted yet, so the coming onSuspend unmasks
        // nothing.
        previousIndex = -1;
        selectedIndex = 0;
        itemList.removeItemAt(selectedIndex);
        visible = true;
        // visible is set first so that this onSuspend masks the new row before the worker starts
        // targeting this screen.
        onSuspend();
        worker.setTarget(this);
    }

    public final void onDisplay(Display display) {
        itemList.setDisplay(display);
    }

    public final boolean needsData() {
        // Leaving the screen clears visible and detaches it from the worker, so later onSuspend
        // calls stop masking new rows.
        visible = false;
        worker.setTarget(null);
        return true;
    }

    public final void onSuspend() {
        if (itemList == null) return;
        // Nothing changes when the cursor already equals the display's start code.
        if (selectedIndex == display.startCode) return;
        NavRoute session = context.getRouteSession();
        // On the same route session the cursor jumps to display.startCode; otherwise it steps one
        // row. Example: previousIndex -1, selectedIndex 0, startCode 3 on the same session gives
        // row 3 masked and previousIndex 3; on another session the cursor becomes 1.
        if (session == display.route) {
            selectedIndex = display.startCode;
        }
        else {
            selectedIndex++;
        }
        if (selectedIndex < 0) return;
        // move the highlight from the previous row to the current one
        if (visible && previousIndex != selectedIndex) {
            if (selectedIndex >= 0 && selectedIndex < itemList.model.getItemCount())
                ((FontToggleItem) itemList.getItem(selectedIndex)).applyMask(true);
            if (previousIndex >= 0 && previousIndex < itemList.model.getItemCount())
                ((FontToggleItem) itemList.getItem(previousIndex)).applyMask(false);
        }
        // An unmoved cursor gets its row masked again; a moved one has the previous row unmasked,
        // which also covers the case where the screen is not visible and no new row was masked.
        if (previousIndex == selectedIndex) {
            if (selectedIndex < itemList.model.getItemCount())
                ((FontToggleItem) itemList.getItem(previousIndex)).applyMask(true);
        }
        else {
            if (previousIndex >= 0 && previousIndex < itemList.model.getItemCount())
                ((FontToggleItem) itemList.getItem(previousIndex)).applyMask(false);
        }
        previousIndex = selectedIndex;
        itemList.refresh();
    }

    /**
     * The list is opened from the guide view (its command 220 → 9): open it again.
     */
    private void openSelected() {
        navigator.handleAction(20, true);
    }

    /**
     * Sends command 2 to the screen whatever the type argument is.
     */
    static void navigate(IconListScreen screen, int type) {
        screen.handleCommand(2);
    }
}
