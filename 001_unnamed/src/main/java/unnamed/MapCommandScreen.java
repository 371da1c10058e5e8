/*
 * Runs the map screen's command menu and key bindings on top of MapScreenBase, choosing the
 * available commands from context.getState() and a few other context values. canGoBack, needsData,
 * toggleOverview and the right soft key first pass every command to addCommand through
 * addAllCommands, then remove or swap the ones that do not apply. The subclass supplies these
 * command hooks. commandAction and handleKey route commands and keys to zoom, tracking, overview
 * switching and navigator actions. The zoom lives in two fields: captureProgress stores it in
 * baseSpeed in state 0 and in defaultSpeed otherwise, and canGoBack and toggleOverview restore the
 * one that applies.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Map screen with its command menu, key bindings and state dependent
 * command sets.
 */
public abstract class MapCommandScreen extends MapScreenBase implements KeyHandler, CommandListener, Lifecycle {

    /**
     * Cast from appState.mapView in the constructor; it is started whenever baseSpeed is applied
     * and hidden whenever defaultSpeed is.
     */
    private MapView activeMapView;
    protected MapDisplay mapDisplay;
    /**
     * Its keyMap is pointed at this screen in the constructor and again in canGoBack; its
     * setCommandEnabled marks the command that each state enables.
     */
    protected MapCanvas menuPanel;

    // === Menu Command Definitions ===
    private Command openPlaceCommand, replayCommand, enableCommand, disableCommand, backCommand,
            infoCommand, startCommand, helpCommand, menuCommand, saveCommand, myPositionCommand;
    /**
     * menuCommand and wholeRouteCommand carry the same label but are separate objects.
     * commandAction tells them apart by identity, showing the menu for one and running navigator
     * action 40 for the other.
     */
    protected Command wholeRouteCommand;
    private Command retryCommand, undoCommand;
    /**
     * In overview these move the camera near or far; otherwise they lock or unlock the map view
     * and turn auto zoom off.
     */
    protected Command zoomInCommand, zoomOutCommand;
    private Command mapSelectCommand, optionsCommand;

    // Optional command for subclasses; not assigned here
    protected Command extraCommand;

    /**
     * Back in state 2 clears it so that the next needsData skips captureProgress; needsData then
     * sets it true again.
     */
    private boolean needsUpdate = true;  // Whether the current zoom is captured on leaving
    /**
     * onSuspend sets it when the transceiver is ready, the status state is 2 or a next route
     * exists. While it is true, myPositionCommand is removed from the menu and the '0' key calls
     * adjustViewport.
     */
    private boolean detailsVisible = false; // Whether the myPositionCommand is currently shown
    /**
     * Flipped by enableCommand and disableCommand; canGoBack reapplies it to the controls and
     * mapDisplay outside states 3, 4 and 5.
     */
    private boolean showDefaultMenu = true; // Whether the on-map controls are shown
    private ListenerCommand exitCommand;
    private FormBase notification; // the route dialog onBegin showed last

    /**
     * Builds every command once, because the state handlers only add, remove and enable these
     * fixed instances, and commandAction compares them by identity.
     */
    public MapCommandScreen() {
        openPlaceCommand   = new ListenerCommand(Labels.play, this);
        replayCommand      = new ListenerCommand(Labels.replay, this);
        backCommand        = new ListenerCommand(Labels.back, this);
        infoCommand        = new ListenerCommand(Labels.sendCommand, this);
        helpCommand        = new ListenerCommand(Labels.help, this);
        menuCommand        = new ListenerCommand(Labels.wholeRoute, this);
        disableCommand     = new ListenerCommand(Labels.disable, this);
        enableCommand      = new ListenerCommand(Labels.enable, this);
        saveCommand        = new ListenerCommand(Labels.save, this);
        zoomInCommand      = new ListenerCommand(Labels.leftCommand, this);
        zoomOutCommand     = new ListenerCommand(Labels.rightCommand, this);
        wholeRouteCommand  = new ListenerCommand(Labels.wholeRoute, this);
        mapSelectCommand   = new ListenerCommand(Labels.mapSelect, this);
        exitCommand        = new ListenerCommand(Labels.closeCommand, this);
        startCommand       = new ListenerCommand(StringTable.get((short) 191), 1, 1, this);

        // Key hint for the '0' key
        if (!CanvasHelper.hideKeyHints()) {
            myPositionCommand = new ListenerCommand(StringTable.get((short) 696) + " (0)", 1, 2, this);
        } else {
            myPositionCommand = new ListenerCommand(StringTable.get((short) 696), 1, 2, this);
        }

        // Key hint for the '*' key
        String str = "";
        String str2 = "";
        if (!CanvasHelper.hideKeyHints()) {
            str = StringTable.get((short) 520) + " (*)";
            str2 = StringTable.get((short) 519) + " (*)";
        } else {
            str = StringTable.get((short) 520);
            str2 = StringTable.get((short) 519);
        }
        // retryCommand and undoCommand both call toggleOverview; they differ only in their label.
        retryCommand = new ListenerCommand(str, 1, 7, this);
        undoCommand  = new ListenerCommand(str2, 1, 7, this);
        optionsCommand  = new ListenerCommand(StringTable.get((short) 665), 1, 8, this);

        // Registers this screen as the default ExpiringStore and seeds defaultSpeed from
        // context.getLatitudeValue() before any zoom is captured.
        ExpiringStore.setDefaultStore(this);
        defaultSpeed = (float) context.getLatitudeValue();

        activeMapView = (MapView) appState.mapView;
        mapDisplay = appState.touchMapDisplay;
        menuPanel = (MapCanvas) mapDisplay.getDisplay();
        menuPanel.keyMap = this;
    }

    /**
     * Rebuilds the screen for the current state and always returns true. Order matters:
     * addAllCommands restores the full set first, so the removals below start from every command,
     * and refreshMenu runs last so the menu shows the final set.
     */
    public final boolean canGoBack() {
        super.canGoBack();
        menuPanel.keyMap = this;

        appState.setDisplayMode(3);

        // States 3, 4 and 5 always hide the on-map controls; every other state follows
        // showDefaultMenu.
        if (context.getState() != 3 && context.getState() != 5 && context.getState() != 4) {
            appState.setControlsEnabled(showDefaultMenu);
            mapDisplay.setVisible(showDefaultMenu);
        } else {
            appState.setControlsEnabled(false);
            mapDisplay.setVisible(false);
        }

        ((MapView) appState.mapView).setColor(context.getRegionMode());
        addAllCommands(false);

        // In state 2 the zoom is stored in defaultSpeed, the map is fitted to the current screen's
        // bounds and the menu is stripped down.
        if (context.getState() == 2) {
            captureProgress();
            if (context.getCurrentScreen() != null) {
                appState.mapView.setMessage(context.getCurrentScreen().getName());
                Bounds savedBounds = context.getCurrentScreen().getBounds();
                appState.mapView.fitBounds(savedBounds);
            }
            menuPanel.setCommandEnabled(replayCommand, true);
            if (detailsVisible) {
                removeCommand(myPositionCommand);
            }
            removeCommand(saveCommand);
            removeCommand(optionsCommand);
            removeCommand(infoCommand);
            setCommandsEnabled(false);
            removeCommand(helpCommand);
            removeCommand(backCommand);
        } else if (context.getState() != 3 && context.getState() != 5 && context.getState() != 4) {
            if (context.getCurrentScreen() != null) {
                appState.mapView.setMessage(context.getCurrentScreen().getName());
                appState.setTracking(true);
                // Without a ready transceiver the map is moved to appState's centre, and tracking
                // stays on only when the default preference is 0 or 1.
                if (!appState.navigation.getEventTransceiver().isReady()) {
                    AppState controller = appState;
                    int centerX = appState.getCenterX();
                    int centerY = appState.getCenterY();
                    if (controller.mapView != null) {
                        controller.mapView.moveTo(centerX, centerY);
                    }
                    if (context.getDefaultPreference() != 1 && context.getDefaultPreference() != 0) {
                        appState.setTracking(false);
                    }
                }
            }
            // Preference 0 starts activeMapView at baseSpeed and builds the default command set
            // inline. Any other preference hides activeMapView, uses defaultSpeed and calls
            // showDefaultMenu without its own refresh, because refreshMenu runs at the end.
            if (context.getDefaultPreference() == 0) {
                appState.setZoom(baseSpeed);
                activeMapView.start();
                mapDisplay.setPaused(false);
                menuPanel.setCommandEnabled(startCommand, true);
                replaceCommand(enableCommand, disableCommand);
                removeCommand(retryCommand);
                setCommandsEnabled(true);
                removeCommand(helpCommand);
                removeCommand(backCommand);
                if (!context.isLocked()) {
                    removeCommand(exitCommand);
                }
            } else {
                appState.setZoom(defaultSpeed);
                activeMapView.hide();
                showDefaultMenu(false);
            }
            this.screenMode = 3;
            mapDisplay.setPaused(false);
        } else {
            // States 3, 4 and 5 clear the message, hide the map view and pause mapDisplay. State 5
            // uses a fixed zoom of 4.0, and tracking is turned off except in state 3.
            appState.mapView.setMessage(null);
            appState.mapView.hide();

            if (context.getState() == 5) {
                appState.setZoom(4.0);
                appState.setTracking(false);
            } else {
                appState.setZoom(defaultSpeed);
                if (context.getState() != 3) {
                    appState.setTracking(false);
                }
            }

            mapDisplay.setPaused(true);

            // State 4 enables mapSelectCommand; states 3 and 5 take the other branch.
            if (context.getState() == 4) {
                menuPanel.setCommandEnabled(mapSelectCommand, true);
                if (detailsVisible) {
                    removeCommand(myPositionCommand);
                }
                removeCommand(saveCommand);
                removeCommand(openPlaceCommand);
                removeCommand(optionsCommand);
                removeCommand(infoCommand);
                setCommandsEnabled(false);
                removeCommand(helpCommand);
                removeCommand(backCommand);
            } else {
                // with no route there is no whole route to show: the centre key opens the point's services
                menuPanel.setCommandEnabled(context.getCurrentScreen() != null ? menuCommand : openPlaceCommand, true);
                removeCommand(openPlaceCommand);
                if (detailsVisible) {
                    removeCommand(myPositionCommand);
                }
                removeCommand(saveCommand);
                removeCommand(optionsCommand);
                removeCommand(infoCommand);
                setCommandsEnabled(false);
                removeCommand(helpCommand);
                removeCommand(backCommand);
            }
        }

        refreshMenu();

        return true;
    }

    /**
     * Clears the worker's target, saves the zoom unless back in state 2 cleared needsUpdate, hides
     * and updates the map view, restores the full command set and always returns false.
     */
    public boolean needsData() {
        worker.setTarget(null);

        if (needsUpdate) {
            captureProgress();
        }

        // In states 1 and 0 with a current screen this sets command 38 or 39, the same codes
        // toggleOverview sends, and reapplies the default preference. State 5 is turned into state
        // 3 with step 2.
        if (context.getState() == 1 && context.getCurrentScreen() != null) {
            context.setCommand(38);
            context.setDefaultPreference(context.getDefaultPreference());
        }

        if (context.getState() == 0 && context.getCurrentScreen() != null) {
            context.setCommand(39);
            context.setDefaultPreference(context.getDefaultPreference());
        }

        if (context.getState() == 5) {
            context.setState(3);
            appState.setStep(2);
        }

        appState.mapView.setVisible(false);
        appState.mapView.update();

        addAllCommands(false);

        needsUpdate = true;

        return false;
    }

    /**
     * Called when this screen is shown on the given display.
     */
    public void onDisplay(Display display) {
        // Starts the worker before pointing it at this screen; needsData later sets the target
        // back to null.
        startWorker();
        worker.setTarget(this);

        menuPanel.setDisplay(display);
        appState.setActive(true);
    }

    /**
     * Shows or hides the myPositionCommand depending on whether a position is available.
     */
    protected final void onSuspend() {
        // Does nothing in states 0 and 1. The xor is true only when availability changed, so the
        // commands and the menu are touched once per change rather than on every call.
        if (context.getState() != 1 && context.getState() != 0) {
            boolean showSoundButton = appState.navigation.getEventTransceiver().isReady() || context.getStatusSetter().state == 2 || context.hasNextRoute();

            if (detailsVisible ^ showSoundButton) {
                detailsVisible = showSoundButton;

                if (detailsVisible) {
                    removeCommand(myPositionCommand);
                } else {
                    addCommand(myPositionCommand);
                }

                refreshMenu();
            }
        }
    }

    /**
     * Updates activeMapView and marks mapDisplay dirty after the base class's own handling.
     */
    public final void onEnter() {
        super.onEnter();
        activeMapView.update();
        mapDisplay.markDirty();
    }

    /**
     * Stores the current zoom in the field belonging to the current state.
     */
    private void captureProgress() {
        // Example: in state 0 with zoom 500, baseSpeed becomes 500 and defaultSpeed is unchanged;
        // in any other state the value goes to defaultSpeed instead.
        if (context.getState() == 0) {
            baseSpeed = (float) appState.getZoom();
            return;
        }
        defaultSpeed = (float) appState.getZoom();
    }

    /**
     * Switches between the overview and the detail view and updates the UI state.
     */
    private void toggleOverview() {
        // Saves the current zoom first so the switch does not lose it. In overview it applies
        // defaultSpeed, hides activeMapView and sends action 38; otherwise it applies baseSpeed,
        // starts activeMapView and sends action 39. Tracking is turned on either way.
        captureProgress();
        addAllCommands(false);

        if (appState.isOverview()) {
            activeMapView.hide();
            appState.setZoom(defaultSpeed);
            appState.setTracking(true);
            navigator.handleAction(38, true);
        } else {
            activeMapView.start();
            appState.setZoom(baseSpeed);
            appState.setTracking(true);
            navigator.handleAction(39, true);
        }

        mapDisplay.markDirty();
        refreshMenu();
    }

    /**
     * Platform-specific command hook; applied to every command by addAllCommands.
     */
    protected abstract void addCommand(Command cmd);

    /**
     * Platform-specific command hook; applied to the commands of the current state.
     */
    protected abstract void removeCommand(Command cmd);

    /**
     * Refreshes and synchronises the menu with the current screen.
     */
    protected abstract void refreshMenu();

    /**
     * Replaces the specified {@link Command} with another.
     */
    protected abstract void replaceCommand(Command current, Command cmd);

    /**
     * Passes every command of this screen to addCommand.
     */
    private void addAllCommands(boolean simplifyView) {
        // extraCommand is passed even when no subclass assigned it, so addCommand implementations
        // then receive null.
        addCommand(startCommand);
        addCommand(backCommand);
        addCommand(myPositionCommand);
        addCommand(menuCommand);
        addCommand(saveCommand);
        addCommand(disableCommand);
        addCommand(enableCommand);
        addCommand(openPlaceCommand);
        addCommand(replayCommand);
        addCommand(wholeRouteCommand);
        addCommand(exitCommand);
        addCommand(helpCommand);
        addCommand(retryCommand);
        addCommand(undoCommand);
        addCommand(extraCommand);
        addCommand(infoCommand);
        addCommand(mapSelectCommand);
        addCommand(optionsCommand);
    }

    /**
     * Sets up the default command set.
     */
    private void showDefaultMenu(boolean withMenuRefresh) {
        // undoCommand is kept only at route level 1, and exitCommand only while the context is
        // locked. Callers that run refreshMenu afterwards pass false.
        menuPanel.setCommandEnabled(startCommand, true);

        replaceCommand(enableCommand, disableCommand);

        if (context.getRouteLevel() != 1) {
            removeCommand(undoCommand);
        }

        setCommandsEnabled(true);
        removeCommand(helpCommand);
        removeCommand(backCommand);
        if (withMenuRefresh) {
            refreshMenu();
        }

        if (!context.isLocked()) {
            removeCommand(exitCommand);
        }
    }

    /**
     * Called with true wherever the default command set is built, and with false in states 2, 3, 4
     * and 5.
     */
    protected abstract void setCommandsEnabled(boolean state);

    /**
     * Handles the commands of the menu.
     */
    public void commandAction(Command c, Displayable displayable) {
        // Dispatches by identity, and each matching branch returns, so one command runs exactly
        // one action.
        if (c == backCommand) {
            // Clearing needsUpdate here keeps needsData from overwriting the stored zoom on this
            // exit; needsData sets it true again.
            if (context.getState() == 2) {
                needsUpdate = false;
            }

            // Makes the same context updates as needsData, done before goBackAction.
            if (context.getState() == 1 && context.getCurrentScreen() != null) {
                context.setCommand(38);
                context.setDefaultPreference(context.getDefaultPreference());
            }

            if (context.getState() == 0 && context.getCurrentScreen() != null) {
                context.setCommand(39);
                context.setDefaultPreference(context.getDefaultPreference());
            }

            goBackAction();
            return;
        }

        if (c == mapSelectCommand) {
            handleStep();
            return;
        }

        if (c == menuCommand) {
            showMenu();
            return;
        }

        if (c == myPositionCommand) {
            adjustViewport();
            return;
        }

        if (c == saveCommand) {
            // Stores appState's current point as home, then runs navigator action 6.
            context.setHome(appState.getCurrent(), true);
            navigator.handleAction(6, true);
            return;
        }

        // Both commands flip showDefaultMenu and apply it to the controls and mapDisplay;
        // replaceCommand is called with the same pair in either direction.
        if (c == enableCommand || c == disableCommand) {
            showDefaultMenu = !showDefaultMenu;
            appState.setControlsEnabled(showDefaultMenu);
            mapDisplay.setVisible(showDefaultMenu);
            replaceCommand(enableCommand, disableCommand);
            menuPanel.refresh();
            return;
        }

        if (c == openPlaceCommand || c == replayCommand) {
            openSelected();
            return;
        }

        if (c == wholeRouteCommand) {
            navigator.handleAction(40, true);
            return;
        }

        if (c == startCommand) {
            updateSoftKeys();
            return;
        }

        if (c == helpCommand) {
            captureProgress();
            navigator.handleAction(29, false);
            return;
        }

        if (c == zoomInCommand) {
            if (appState.isOverview()) {
                appState.mapView.getState().camera.setDistanceNear();
                return;
            }
            appState.mapView.setLocked(true);
            appState.setAutoZoom(false);
            return;
        } else if (c == zoomOutCommand) {
            if (appState.isOverview()) {
                appState.mapView.getState().camera.setDistanceFar();
                return;
            }
            // Outside overview, zoom out unlocks the map view only while the zoom is below
            // 23997.0; at or above that value the command does nothing.
            if (appState.getZoom() < 23997.0) {
                appState.mapView.setLocked(false);
                appState.setAutoZoom(false);
            }
            return;
        }
        else if (c == retryCommand || c == undoCommand) {
            toggleOverview();
            return;
        }

        if (c == infoCommand) {
            // Copies the engine's current point into the context before navigator action 24.
            context.setCurrentPosition(context.getEngineWrapper().getCurrent());
            navigator.handleAction(24, true);
            return;
        }

        if (c == optionsCommand) {
            navigator.handleAction(4, true);
            return;
        }

        if (c == exitCommand) {
            navigator.close();
        }
    }

    /**
     * Key bindings: right soft key (-7), '*', '#' and '0'.
     */
    public boolean handleKey(int key, int action) {
        // Every bound key returns true, and so is consumed even when its state check fails; only
        // unbound keys reach super.handleKey. The right soft key in state 1 restores the full set
        // and then applies the default menu with a refresh.
        if (key == -7) {
            if (context.getState() == 1) {
                addAllCommands(false);
                showDefaultMenu(true);
            }

            return true;
        }

        // 42 is '*': it toggles the overview only in states 0 and 1 and when the route level is
        // not 1.
        if (key == 42) {
            if ((context.getState() == 1 || context.getState() == 0) && context.getRouteLevel() != 1) {
                toggleOverview();
            }

            return true;
        }

        // 35 is '#', bound only while there is a current screen; in states 0 and 1 it clears the
        // worker's target before updateSoftKeys.
        if (context.getCurrentScreen() != null && key == 35) {
            if (context.getState() == 1 || context.getState() == 0) {
                worker.setTarget(null);
                updateSoftKeys();
            }

            return true;
        }

        // 48 is '0', bound only while detailsVisible is true.
        if (detailsVisible && key == 48) {
            adjustViewport();
            return true;
        }

        return super.handleKey(key, action);
    }

    /**
     * Follows the tracked position, or zooms to the last known position.
     */
    private void adjustViewport() {
        // A ready transceiver takes priority and simply turns tracking on. Otherwise, when a next
        // route exists, the map zooms to the search service's point using twice its radius, so a
        // radius of 50 gives 100. With neither, nothing happens.
        if (appState.navigation.getEventTransceiver().isReady()) {
            appState.setTracking(true);
            return;
        }

        if (context.hasNextRoute()) {
            InputEvent e = context.getSearchService().getValue();
            appState.zoomTo(e.latitude, e.longitude, e.radius << 1);
        }
    }

    /**
     * Shows a pending dialog for the current state, otherwise continues as the base screen does.
     */
    public final void onBegin() {
        // Runs only while dirty is false. Each dialog branch sets dirty, so at most one dialog is
        // shown until dirty is cleared, and super.onBegin is skipped meanwhile.
        if (!dirty) {
            appState.setBackgroundColor(16777215);

            // Returns early, with no dialog and no super.onBegin, when a session exists without a
            // current screen.
            if (context.getSession() != null && context.getCurrentScreen() == null) {
                return;
            }

            boolean inRouteMode = context.getState() == 1 || context.getState() == 0;
            MapView map = appState.mapView;
            // In states 0 and 1 the method also stops when the scroller has no layers or its first
            // layer is empty.
            boolean hasControls = map.scroller.getLayers().length > 0 && !map.scroller.getLayers()[0].isEmpty();

            if (!hasControls && inRouteMode) {
                return;
            }

            // With a session, the dialog carries one reset task: StateResetSecondTask outside
            // states 0 and 1, and StateResetThirdTask inside them. Each dialog waits with an
            // Integer.MAX_VALUE timeout and is kept in notification.
            if (context.getSession() != null && context.getCurrentScreen() != null && !inRouteMode) {
                dirty = true;
                String title = StringTable.get((short) 783);
                String message = StringTable.get((short) 794);

                StateResetSecondTask reset = new StateResetSecondTask(this);

                FormBase dialogue = DialogFactory.getInstance().createDialog(title, message, reset, true);
                ((MenuItem) dialogue).setTimeout(Integer.MAX_VALUE);
                navigator.show(dialogue);
                notification = dialogue;
                return;
            }

            if (context.getSession() != null && context.getCurrentScreen() != null && inRouteMode) {
                dirty = true;

                String title = StringTable.get((short) 783);
                String message = StringTable.get((short) 794);

                StateResetThirdTask reset = new StateResetThirdTask(this);

                FormBase dialog = DialogFactory.getInstance().createDialog(title, message, reset, true);
                ((MenuItem) dialog).setTimeout(Integer.MAX_VALUE);
                navigator.show(dialog);
                notification = dialog;
                return;
            }

            // Without a session, in states 0 and 1, the dialog offers two choices, resetTask and
            // reset.
            if (context.getSession() == null && context.getCurrentScreen() != null && inRouteMode) {
                dirty = true;

                String title = StringTable.get((short) 783);
                String message = StringTable.get((short) 793);
                StateResetVolumeTask resetTask = new StateResetVolumeTask(this);

                StateResetTask reset = new StateResetTask(this);
                ChildItem[] items = {
                        new ChildItem(StringTable.get((short) 191), 4, 99, resetTask),
                        new ChildItem(StringTable.get((short) 128), 3, 99, reset)
                };

                FormBase dialog = DialogFactory.getInstance().createDialog(title, message, (Picture) null, items, true);
                ((MenuItem) dialog).setTimeout(Integer.MAX_VALUE);
                navigator.show(dialog);
                notification = dialog;
                return;
            }

            // Reached only when no dialog case applies, for instance with no session and no
            // current screen, provided the layer check did not stop the method.
            super.onBegin();
        }
    }

    public final void onEnd() {
        super.onEnd();
    }

    static ScreenManager getNavigator() {
        return navigator;
    }
}
