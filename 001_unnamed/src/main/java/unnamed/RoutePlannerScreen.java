/*
 * Drives a route planner form whose origin and destination rows open a picker dialog of travel
 * modes; the chosen mode is passed on to the base class's handlers. The form's content follows the
 * route session. With a route it shows a list of total time and distance and focusable map and
 * guide view rows. Without one it shows a divider and grayed, unfocusable view rows. rebuildForm
 * lays the items out again after changes and onDismiss resets the soft-key commands, while
 * onDisplay points the worker at this screen only when a route exists and needsData detaches it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class RoutePlannerScreen extends RoutePlannerBase implements ValueListener, ViewHost
{
    private boolean shown;
    private CommandMenu2 form;
    private final LabelItem originItem;
    private final LabelItem destinationItem;
    private LabelItem mapItem;
    private LabelItem guideItem;
    private LabelItem transitItem;
    /**
     * Set by pickOrigin and cleared when the destination row is chosen. While it is set,
     * onItemSelected sends the picked mode to handleResult, otherwise to handleError; buildPicker
     * uses it to choose the title and whether to add transitItem.
     */
    boolean pickingDestination;
    private LabelItem walkItem;
    private LabelItem driveItem;
    private LabelItem bikeItem;
    private LabelItem extraItem;
    private DividerItem hintView;
    private HighlightedItem listView;
    private LabelItem startInfo;
    private LabelItem endInfo;
    private boolean refreshing;
    private boolean lastMode;
    private boolean paused;
    /**
     * Position of the time and distance list in the form, recorded when rebuildForm adds it. It
     * stays -1 until a rebuild with a route, and reload puts the divider back at this position.
     */
    private int listIndex;
    /**
     * Shared by updateLabels, which empties it before writing each value.
     */
    private StringBuffer labelBuffer;
    
    public RoutePlannerScreen() {
        this.pickingDestination = false;
        this.listIndex = -1;
        this.labelBuffer = new StringBuffer();
        AppCanvas.canvas.addWidget(this, false);
        this.form = new CommandMenu2(new FormTitle(resources.get((short)219)), Styles.focusedButtonStyle);
        if (!AppCanvas.canvas.hasPointerEvents()) {
            ((CommandMenu2)this.form).markDirty(true);
        }
        this.originItem = new LabelItem(this.settingsCommand, LaneImageFactory.loadImage("/origin.png"), resources.get((short)670), resources.get((short)61), Styles.mediumTitleStyle);
        this.originItem.setAltIcon(LaneImageFactory.loadImage("/origin_on.png"));
        this.destinationItem = new LabelItem(this.settingsCommand, LaneImageFactory.loadImage("/destination.png"), resources.get((short)671), resources.get((short)61), Styles.mediumTitleStyle);
        this.destinationItem.setAltIcon(LaneImageFactory.loadImage("/destination_on.png"));
        // These view rows are replaced when rebuildForm below calls createMapItems again.
        this.createMapItems();
        this.hintView = new DividerItem();
        this.listView = new HighlightedItem(Styles.separatorStyle);
        new TripleLineSeparator(this.listView);
        this.startInfo = new LabelItem(null, null, resources.get((short)469), "-", Styles.mediumTitleStyle);
        ((Item)this.startInfo).focusable = false;
        this.endInfo = new LabelItem(null, null, resources.get((short)468), "-", Styles.mediumTitleStyle);
        ((Item)this.endInfo).focusable = false;
        this.extraItem = new LabelItem(null, null, resources.get((short)841), null, Styles.mediumTitleStyle);
        ((Item)this.extraItem).focusable = false;
        // Lays out origin, destination, then the list or the divider, the optional extra row, and
        // finally the map and guide rows.
        this.rebuildForm();
        ((CommandMenu2)this.form).addCommand(this.backCommand, false);
        // update2 ends in onDisplay's sibling onDismiss, which installs the first soft-key set.
        this.update2();
    }
    
    /**
     * Runs on every rebuild, so the view rows track the current route session: without one they
     * get grayscale icons and cannot take focus, and with one they get normal icons plus an
     * alternate "_on" icon.
     */
    private void createMapItems() {
        boolean b;
        Image image;
        Image image2;
        if (context.getRouteSession() != null) {
            b = true;
            image = LaneImageFactory.loadImage("/map_routeplanner.png");
            image2 = LaneImageFactory.loadImage("/guideview_routeplanner.png");
        }
        else {
            b = false;
            image = CanvasHelper.getInstance().toGrayscale(LaneImageFactory.loadImage("/map_routeplanner.png"));
            image2 = CanvasHelper.getInstance().toGrayscale(LaneImageFactory.loadImage("/guideview_routeplanner.png"));
        }
        this.mapItem = new LabelItem(this.settingsCommand, image, resources.get((short)313), null, Styles.mediumTitleStyle);
        this.guideItem = new LabelItem(this.settingsCommand, image2, resources.get((short)191), null, Styles.mediumTitleStyle);
        ((Item)this.mapItem).focusable = b;
        ((Item)this.guideItem).focusable = b;
        if (b) {
            this.mapItem.setIcon(LaneImageFactory.loadImage("/map_routeplanner.png"));
            this.mapItem.setAltIcon(LaneImageFactory.loadImage("/map_routeplanner_on.png"));
            this.guideItem.setIcon(LaneImageFactory.loadImage("/guideview_routeplanner.png"));
            this.guideItem.setAltIcon(LaneImageFactory.loadImage("/guideview_routeplanner_on.png"));
        }
    }
    
    /**
     * The list receives the time and distance rows only when a route exists, and the extra row is
     * added only while SearchFormBase reports an active session.
     */
    private void rebuildForm() {
        this.createMapItems();
        this.form.appendItem(this.originItem);
        this.form.appendItem(this.destinationItem);
        if (context.getRouteSession() != null) {
            this.form.appendItem(this.listView);
            this.listView.addItem(this.startInfo);
            this.listView.addItem(this.endInfo);
            this.listIndex = this.form.indexOf(this.listView);
        }
        else {
            this.form.appendItem(this.hintView);
        }
        if (SearchFormBase.isSessionActive()) {
            this.form.appendItem(this.extraItem);
        }
        this.form.appendItem(this.mapItem);
        this.form.appendItem(this.guideItem);
    }
    
    /**
     * The command set is rebuilt and the labels filled before the form is shown; the shown flag
     * lets the last block run only on the first display.
     */
    public final void onDisplay(final Display display) {
        startWorker();
        this.form.removeItemAt(1);
        this.onDismiss();
        final boolean hasRoute = context.getRouteSession() != null;
        this.updateLabels();
        if (hasRoute) {
            worker.setTarget(this);
        }
        this.form.setActive(BaseScreen.markState, Styles.menuStyle);
        this.form.setDisplay(display);
        if (!this.shown) {
            this.shown = true;
            this.form.clearCommands();
        }
    }
    
    /**
     * Both branches fall through to super.commandAction, so the base class also sees back and
     * settings.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.backCommand) {
            context.setSelectionMode(0);
        }
        else if (command == this.settingsCommand) {
            Item item;
            // descend into nested choice rows to the selected item
            for (item = this.form.getItem(this.form.getCurrentIndex()); item instanceof ChoiceRow; item = ((ChoiceRow)item).getItem(((ChoiceRow)item).selected)) {}
            this.onItemSelected(item);
        }
        super.commandAction(command, displayable);
    }
    
    /**
     * Map view sends 2 and guide view sends 20 to handleCommand. The mode rows first rebuild the
     * form and then pass walk 2, drive 1, bike 3 or transitItem 0. Any other item still rebuilds
     * the form before returning.
     */
    public final void onItemSelected(final Item item) {
        if (item == this.originItem) {
            this.pickOrigin();
        }
        else if (item == this.destinationItem) {
            this.pickingDestination = false;
            this.buildPicker();
        }
        else if (item == this.mapItem) {
            this.handleCommand(2);
        }
        else if (item == this.guideItem) {
            this.handleCommand(20);
        }
        else {
            this.refreshForm();
            int n;
            if (item == this.walkItem) {
                n = 2;
            }
            else if (item == this.driveItem) {
                n = 1;
            }
            else if (item == this.bikeItem) {
                n = 3;
            }
            else {
                if (item != this.transitItem) {
                    return;
                }
                n = 0;
            }
            if (this.pickingDestination) {
                this.handleResult(n);
            }
            else {
                this.handleError(n);
            }
        }
    }
    
    /**
     * Clears and rebuilds the form and drops the item at position 1 as onDisplay does; onDismiss
     * runs last so the command set matches the new items.
     */
    private void refreshForm() {
        this.refreshing = false;
        this.form.clear();
        this.rebuildForm();
        AppCanvas.canvas.getScreenHeight();
        this.form.removeItemAt(1);
        ((CommandMenu2)this.form).addCommand(this.menuCommand, false);
        this.onDismiss();
    }
    
    private void pickOrigin() {
        // the flag is set while the origin is picked: the picker then shows the origin's label
        // and also offers my position (677)
        this.pickingDestination = true;
        this.buildPicker();
    }
    
    /**
     * The title is the origin's label while pickingDestination is set, otherwise the
     * destination's. Each call creates new mode rows, so onItemSelected compares against the
     * latest ones; transitItem is recreated and listed, ahead of the other modes, only when the
     * flag is set.
     */
    void buildPicker() {
        String s = this.originItem.label;
        if (!this.pickingDestination) {
            s = this.destinationItem.label;
        }
        final DialogPage routeQueryPicker;
        final FormItemList manager = (routeQueryPicker = new DialogPage(new DialogTitle(s), null, null)).screenManager;
        final ActionTask actionTask = new ActionTask(this, resources.get((short)701), 4, 1, routeQueryPicker);
        this.driveItem = new LabelItem(actionTask, null, null, resources.get((short)130), Styles.boldMediumStyle);
        this.walkItem = new LabelItem(actionTask, null, null, resources.get((short)64), Styles.boldMediumStyle);
        this.bikeItem = new LabelItem(actionTask, null, null, resources.get((short)65), Styles.boldMediumStyle);
        if (this.pickingDestination) {
            this.transitItem = new LabelItem(actionTask, null, null, resources.get((short)677), Styles.boldMediumStyle);
            manager.addItem(this.transitItem, true);
        }
        manager.addItem(this.driveItem, true);
        manager.addItem(this.walkItem, true);
        manager.addItem(this.bikeItem, true);
        routeQueryPicker.setChildren(new ChildItem[] { new ChildItem(resources.get((short)705), 3, 1, null) });
        this.showDialog(routeQueryPicker);
    }
    
    /**
     * Without a route both rows show "-". With one, startInfo gets the total time including
     * seconds and endInfo the total distance, both read from display.
     */
    protected final void updateLabels() {
        super.updateLabels();
        if (context.getRouteSession() == null) {
            this.startInfo.setText("-");
            this.endInfo.setText("-");
            return;
        }
        this.labelBuffer.setLength(0);
        UnitStrings.defaultInstance.appendDurationWithSeconds(display.totalTime, this.labelBuffer, false);
        this.startInfo.setText(this.labelBuffer.toString());
        this.labelBuffer.setLength(0);
        UnitStrings.defaultInstance.appendDistance(display.totalDistance, this.labelBuffer, true);
        this.endInfo.setText(this.labelBuffer.toString());
    }
    
    public final CommandMenu2 getModel() {
        return this.form;
    }
    
    public final WidgetModel getView() {
        return Styles.menuStyle;
    }
    
    /**
     * Called by the worker while a route exists: shows its time and distance again.
     */
    protected final void onSuspend() {
        this.updateLabels();
    }
    
    public final void goBackAction() {
        this.paused = true;
        super.goBackAction();
    }
    
    /**
     * paused is set only by goBackAction and nothing in this class clears it; the worker is
     * detached on every call.
     */
    public final boolean needsData() {
        worker.setTarget(null);
        return this.paused;
    }
    
    /**
     * Removing the three conditional commands first gives each call the same starting point; exit
     * is then added back only when hasFormItems holds, and confirm only with a route.
     */
    public final void onDismiss() {
        ((CommandMenu2)this.form).removeCommand(this.menuCommand);
        ((CommandMenu2)this.form).removeCommand(this.exitCommand);
        ((CommandMenu2)this.form).removeCommand(this.confirmCommand);
        if (hasFormItems()) {
            ((CommandMenu2)this.form).addCommand(this.exitCommand, false);
        }
        if (context.getRouteSession() != null) {
            ((CommandMenu2)this.form).addCommand(this.confirmCommand, false);
        }
        Labels.addChoice(this.form, this.nextCommand, this.prevCommand);
        // the rows' select stays on the middle soft key and Fire (the pair above only switches the view)
        ((CommandMenu2)this.form).addCommand(this.settingsCommand, true);
        ((CommandMenu2)this.form).addCommand(this.menuCommand, false);
        this.form.refresh();
        this.form.clearCommands();
    }
    
    protected final void setLeftLabel(final String text) {
        this.originItem.setText(text);
    }
    
    protected final void setRightLabel(final String text) {
        this.destinationItem.setText(text);
    }
    
    protected final void onNavigate() {
        MainController.toggleMark((ViewHost)this);
    }
    
    /**
     * The two branches simply copy markState into lastMode; the commands are reset in either case.
     */
    public final void update2() {
        if (BaseScreen.markState && !this.lastMode) {
            this.lastMode = true;
        }
        else if (!BaseScreen.markState && this.lastMode) {
            this.lastMode = false;
        }
        this.onDismiss();
    }
    
    /**
     * Swaps the list back for the divider at listIndex and resets both info rows; refreshForm then
     * rebuilds the whole form from the current route state.
     */
    public final void reload() {
        super.reload();
        this.startInfo.setText("-");
        this.endInfo.setText("-");
        this.form.removeItem(this.listView);
        this.form.insertItem(this.hintView, this.listIndex);
        this.refreshForm();
    }
    
    /**
     * Any change, whatever its two values, rebuilds the form.
     */
    public final void onValueChanged(final int n, final int n2) {
        this.refreshForm();
    }
    
    /**
     * Each call returns a new ClearRouteAction bound to this screen.
     */
    protected final Action createResponseHandler() {
        return new ClearRouteAction(this);
    }
}
