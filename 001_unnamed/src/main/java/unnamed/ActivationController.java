/*
 * Runs the wait screen for a request and turns the request's outcome into navigation or a dialog,
 * depending on the context's current mode. The constructor chooses the label text by mode and
 * registers a RequestRunner with the voice data store. The result then arrives through handleEvent
 * or handleError, while shutdown cancels the task and leaves the screen. All three clear
 * pendingTask under the instance lock. retryState and errorCode are set along each path and left
 * on the instance, which the dialog listeners are built around.
 */
package unnamed;

import java.io.IOException;

public abstract class ActivationController extends BaseScreen4 {

    /**
     * Set to 0, 1 or 7 by the result handlers below, depending on the outcome and mode.
     */
    int retryState;

    /**
     * Reset to 0 by the constructor; the error paths set it to 0, 1 or 8.
     */
    int errorCode;

    /**
     * Listener passed to nearly every dialog this class creates.
     */
    private Action resultListener = new StateDispatcher(this);

    /**
     * Used only as the second listener of the two-listener dialog built for extra code -502.
     */
    private Action altResultListener = new ResultDispatcher(this);

    /**
     * Guarded by this; non-null from construction until shutdown, handleEvent or handleError
     * clears it.
     */
    private RequestRunner pendingTask;

    public boolean isAlternate = false;

    public String header;

    public String label;

    public String subLabel;
  
 
    /**
     * header never varies, label is chosen by mode, and subLabel stays null in every mode except
     * 3.
     */
    public ActivationController() {
        header = resources.get((short) 69);

        switch (context.getMode()) {

            case 3: {
                label = resources.get((short) 70);
                isAlternate = true;
                // In mode 3 the route's index picks the sub-label: index 0 gets one text, any
                // other index gets the other.
                if (context.getCurrentRoute().getIndex() == 0) {
                    subLabel = resources.get((short) 740);
                } else {
                    subLabel = resources.get((short) 741);
                }
                break;
            }

            case 8: {
                label = resources.get((short) 534);
                break;
            }

            // Modes 9 and 19 share the same label.
            case 9:
            case 19: {
                label = resources.get((short) 185);
                break;
            }

            case 20: {
                label = resources.get((short) 445);
                break;
            }

            case 21: {
                label = resources.get((short) 72);
                break;
            }

            case 26: {
                FormControl listener = context.getVoiceStyle();

                // Only a maxLength of exactly 1 selects the second label.
                if(listener.maxLength != 1) {
                    label = resources.get((short) 312);
                }
                else {
                    label = resources.get((short) 71);    
                }

                break;
            }

            default: {
                label = resources.get((short) 68);
                break;
            }
        }

        retryState = 0;
        errorCode = 0;

        // The runner is registered as the last step of construction, so the label fields are
        // already set when it is handed to the store.
        pendingTask = new RequestRunner(this);
        context.getVoiceDataStore().submitWithPriority(pendingTask, 1073741823);
    }

    /**
     * Copies the task, marks it cancelled and drops the field in one locked step, so a later
     * handleError finds null and returns at once. Navigation then depends on mode: mode 21 closes
     * the navigator, mode 3 also stops the route timer, mode 0 cancels pending context work, and
     * every mode except 21 goes back to the screen under the wait screen.
     */
    protected final void shutdown() {
        RequestRunner task;
        synchronized(this) {
            if(pendingTask != null) {
                task = pendingTask;
                task.cancelled = true;

                pendingTask = null;
            }
        }

        if(context.getMode() == 21) {
            navigator.close();
        } else if(context.getMode() == 3) {
            context.getRouteTimer().restoreState();
            navigator.goBack();
        } else {
            if(context.getMode() == 0) {
                context.releaseSelectedItems();
            }
            navigator.goBack();
        }
    }

    /**
     * Handles three cases: a neutral event is routed by mode; an event carrying detail is only
     * recorded in the preferences; any other event is sorted into an error dialog by its flags and
     * extra code. The busy flag is cleared at the end except where noted below.
     */
    public final void handleEvent(Marker event) {
        // Unlike handleError there is no early return here, so an event is still processed after
        // shutdown has run.
        synchronized(this) {
            pendingTask = null;
        }

        StringBuffer sb;

        sb = new StringBuffer(100);

        // Flag description that is appended to most error messages below.
        String what = event.describeFlags();

        if(event.isNeutral()) {
            // Set before the mode switch; only mode 26 can lower it back to 0.
            retryState = 1;

            switch (context.getMode()) {
                // Covers every mode not listed below, whatever its position in the switch.
                default: {
                    navigator.handleAction(ScreenManager.getCurrentAction(), false);
                    break;
                }

                case 21: {
                    context.getPreferences().reset();
                    context.getEngineWrapper().start();

                    break;
                }

                case 9: {
                    navigator.handleAction(14, true);

                    break;
                }

                case 19: {
                    navigator.handleAction(6, true);

                    break;
                }

                case 20: {
                    navigator.handleAction(5, false);

                    break;
                }


                case 3: {
                    NavRoute route = context.getCurrentRoute();

                    // When no loaded route is available, this branch neither navigates nor shows
                    // anything.
                    if(route != null && route.isLoaded()) {
                        navigator.runLater(new DeferredCommandRunner(this, route));
                    } 
                    break;
                }

                case 0:
                case 1:
                case 2:
                case 10:
                case 25: {
                    final Catalog q = context.getRouteQuery();
                    q.getCount();

                    boolean haveData;

                    // Modes 1 and 2 look only at the primary buffer under the cursor; modes 0, 10
                    // and 25 use hasData.
                    if(context.getMode() == 1 || context.getMode() == 2) {
                        haveData = q.primaryBuffers[q.cursor] != null && q.primaryBuffers[q.cursor].size() > 0;
                    } else {
                        haveData = q.hasData();
                    }

                    if(haveData) {
                        // Modes 1, 2 and 10 cap maxSize at the current value and go to screen 12;
                        // modes 0 and 25 go to screen 27.
                        if(context.getMode() != 0 && context.getMode() != 25) {
                            Catalog catalog = context.getRouteQuery();
                            catalog.maxSize = catalog.current;

                            navigator.handleAction(12, true);
                        } else {
                            navigator.handleAction(27, true);
                        }

                    } else {

                        // When no data is found, only mode 2 shows a dialog; the other modes stay
                        // where they are.
                        if(context.getMode() == 2) {
                            String title = resources.get((short) 818);
                            String message = resources.get((short) 76);

                            FormBase dialog = DialogFactory.getInstance().createDialog(title, message, resultListener, false);
                            showDialog(dialog);
                        }

                    }

                    // Runs whether or not data was found. For example, maxLevel 3 creates requests
                    // for i = 1, 2 and 3, scheduled at levels 0, 1 and 2, and each one is also
                    // added to the message list.
                    if(context.getMode() == 0) {
                        SearchDescriptor f = q.layout;
                        for(int i = 1; i <= f.maxLevel; i++) {
                            int level = i - 1;

                            PendingRequest m = new PendingRequest(q, 0, 19, i, -1, level);

                            context.setRouteSlot(m, level);

                            context.getMessages().enqueue(m);
                        }
                    }
                    break;
                }

                case 8: {
                    // Mode 8 goes back to the screen under the wait screen first, then shows a
                    // dialog with no listener, using texts from the NavigationController data source.
                    navigator.goBack();

                    LaneImageFactory source = NavigationController.getInstance().getDataSource();
                    String title = source.getText((short) 856);
                    String message = source.getText((short) 857);

                    navigator.show(DialogFactory.getInstance().createDialog(title, message, null, false));
                    break;
                }

                case 26: {
                    FormControl listener = context.getVoiceStyle();

                    if(listener.maxLength != 1) {
                        // With maxLength other than 1, retryState drops to 0 only when the
                        // settings locator is empty.
                        if(settings.isLocatorEmpty()) {
                            retryState = 0;
                        }

                        String title = resources.get((short) 77);
                        String message = resources.get((short) 650);

                        FormBase dialog = DialogFactory.getInstance().createDialog(title, message, resultListener, false);
                        showDialog(dialog);

                    } else {

                        String title = resources.get((short) 77);
                        String message = resources.get((short) 78);

                        FormBase dialog = DialogFactory.getInstance().createDialog(title, message, resultListener, false);
                        showDialog(dialog);
                    }
                    break;
                }
            }
        } else if (event.detail != null) {
            // Recording the detail is the whole reaction here: there is no dialog and no
            // navigation.
            context.getPreferences().record(event.detail);
        } else {

            // A mode 26 failure is handled before any flag test, with a prefix chosen by maxLength
            // and followed by the flag description.
            if(context.getMode() == 26) {

                retryState = 1;

                FormControl listener = context.getVoiceStyle();

                if(listener.maxLength != 1) {
                    sb.append(resources.get((short) 299));
                } else {
                    sb.append(resources.get((short) 368));
                }

                sb.append(what);

                String title = resources.get((short) 298);
                String message = sb.toString();

                FormBase dialog = DialogFactory.getInstance().createDialog(title, message, resultListener, true);

                showDialog(dialog);

            } else if (event.matchesFlags(327680)) {
                // Switches to mode 21. Events with these flags also keep the busy flag set at the
                // end.
                context.setMode(21);
                navigator.handleAction(13, false);
            } else if(event.matchesFlags(262144)) {
                boolean dialog = true;
                String title = null;
                // Codes -402, -206 and -201 clear the preferences without a dialog. An unlisted
                // code leaves title null and the message holding only the flag description.
                switch (event.extra) {
                    case -402:
                    case -206:
                    case -201: {
                        errorCode = 0;
                        dialog = false;
                        context.getPreferences().clear();
                        break;
                    }

                    case -401: {
                        title = resources.get((short) 81);
                        sb.append(resources.get((short) 198));
                        retryState = 0;
                        break;
                    }

                    case -212: {
                        title = resources.get((short) 81);
                        sb.append(resources.get((short) 350));
                        retryState = 1;
                        break;
                    }

                    case -5: {
                        title = resources.get((short) 359);
                        errorCode = 1;
                        sb.append(resources.get((short) 373));
                        retryState = 1;
                        break;
                    }
                }

                // Appended even when no dialog will be shown.
                sb.append(what);

                if(dialog) {
                    FormBase form = DialogFactory.getInstance().createDialog(title, sb.toString(), resultListener, false);
                    showDialog(form);
                }
            } else if(event.matchesFlags(524288) && event.extra == -4) {
                retryState = 1;
                String title = resources.get((short) 88);
                String message = resources.get((short) 89);

                FormBase form = DialogFactory.getInstance().createDialog(title, message, resultListener, true);
                showDialog(form);
            } else if(event.matchesFlagsAndExtra(524288, -209)) {
                String title = null;
                RmsStorage rms = RmsStorage.getInstance();

                if(!"".equals(rms.locator)) {      
                    // Both branches show a dialog and tag the message with a different suffix;
                    // only the second one sets a title and lowers retryState.
                    sb.append(" (8:-209P)");
                } else {
                    title = resources.get((short) 81);
                    sb.append(resources.get((short) 263));
                    retryState = 0;
                    sb.append(" (8:-209A)");
                }

                FormBase f = DialogFactory.getInstance().createDialog(title, sb.toString(), resultListener, false);
                showDialog(f);
            } else if(event.matchesFlagsAndExtra(524288, -308)) {
                String title = resources.get((short) 74);
                StringBuffer message = new StringBuffer();

                message.append(resources.get((short) 435));                
                message.append(what);
                
                retryState = 1;
                FormBase f = DialogFactory.getInstance().createDialog(title, message.toString(), resultListener, true);
                showDialog(f);
            } else if(event.matchesFlagsAndExtra(589824,1)) {
                // Restarts the engine and reports the outcome with retryState 0.
                retryState = 0;
                String message = resources.get((short) 514);
                context.getEngineWrapper().start();

                String title = resources.get((short) 77);
                FormBase f = DialogFactory.getInstance().createDialog(title, message, resultListener, false);
                showDialog(f);
            } else {
                // Stays 4 unless code -502 sets it to 3, which selects the two-listener dialog.
                int resultState = 4;
                String title = null;
                
                
                // Baseline retry state by mode; the 524288 branch below raises it to 1 in every
                // mode.
                if(context.getMode() == 21) {
                    retryState = 0;
                } else {
                    retryState = 1;
                }

                // These events get their own title and no flag description.
                if(event.matchesFlags(65536)) {
                    title = resources.get((short) 783);
                    sb.append(resources.get((short) 795));
                } else if(event.matchesFlags(524288)) {
                    retryState = 1;

                    switch (event.extra) {
                        case -504:
                        case -503:
                            sb.append(resources.get((short) 472));
                            break;

                        case -502:
                            // Example: code -502 ends with resultState 3, retryState 7 and
                            // errorCode 8, and shows a dialog that carries both listeners.
                            sb.append(resources.get((short) 471));

                            resultState = 3;
                            retryState = 7;
                            errorCode = 8;
                            break;

                        case -501:
                            sb.append(resources.get((short) 442));
                            break;

                        default:
                            sb.append(resources.get((short) 90));
                            break;
                    }

                    sb.append(what);
                } else {
                    sb.append(resources.get((short) 90));
                    sb.append(what);
                }

                // Default title for every path here that did not set one.
                if(title == null) {
                    title = resources.get((short) 74);
                }

                if(resultState == 3) {
                    FormBase dialog = DialogFactory.getInstance().createDialog(title, sb.toString(), resultListener, altResultListener, false);
                    showDialog(dialog);
                } else {
                    FormBase dialog = DialogFactory.getInstance().createDialog(title, sb.toString(), resultListener, true);
                    showDialog(dialog);
                }
            }

        }

        // Busy stays set for 65536 and 327680 events and for every event in mode 21.
        if(!(event.matchesFlags(65536) || event.matchesFlags(327680) || context.getMode() == 21)) {
            context.setBusy(false);
        }
    }

    /**
     * Acts only if pendingTask is still set, so an error arriving after shutdown or after
     * handleError has already run is dropped. After a handleEvent call pendingTask is also null,
     * so the error is dropped there too.
     */
    public final void handleError(Exception ex) {
        synchronized(this) {
            if(pendingTask == null) {
                return;
            }

            pendingTask = null;
        }

        String title;
        String message;

        if(context.getMode() == 21) {
            retryState = 0;
        } else if(context.getMode() == 8) {
            NavigationController controller = NavigationController.getInstance();
            LaneImageFactory source = controller.getDataSource();

            title = source.getText((short) 858);
            message = source.getText((short) 859);
            FormBase dialog = DialogFactory.getInstance().createDialog(title, message, null, false);
            // as on success, back to the screen under the wait screen, with this dialog alone
            navigator.goBack();
            navigator.show(dialog);
            return;
        } else {
            retryState = 1;
        }

        // The exception type picks the dialog. Any type other than InterruptedException or
        // IOException shows its toString text.
        if(ex instanceof InterruptedException) {
            title = resources.get((short) 91);
            message = resources.get((short) 351);

            FormBase dialog = DialogFactory.getInstance().createDialog(title, message, resultListener, true);
            showDialog(dialog);
        } else if(ex instanceof IOException) {
            title = resources.get((short) 783);
            message = resources.get((short) 795);

            FormBase dialog = DialogFactory.getInstance().createDialog(title, message, resultListener, true);
            showDialog(dialog);
        } else {
            title = resources.get((short) 91);
            message = ex.toString();

            FormBase dialog = DialogFactory.getInstance().createDialog(title, message, resultListener, true);
            showDialog(dialog);
        }
    }
}
