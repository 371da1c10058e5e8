/*
 * Start-up handler that links the generic start-up sequence to the app's core services, navigation
 * controller and screen manager. Each hook forwards to one of those collaborators. Among them are
 * session checks, a reset of voice data and the engine, raising the thread priority while the
 * start screen is built, reading trimmed app properties and a dialog that reports on hardware
 * keys. Exit and info display are always reported as unavailable.
 */
package unnamed;

public final class HardwareKeysMenu extends StartupHandler {
    final AppContext3 core;
    private final NavigationController app;
    private final ScreenManager navigator;

    public HardwareKeysMenu(StateToggle stateToggle, AppContext3 nav, NavigationController app, ScreenManager screenManager) {
        super(stateToggle);
        core = nav;
        navigator = screenManager;
        this.app = app;
    }

    protected final boolean isExitable() {
        return false;
    }

    protected final boolean isInfoShown() {
        return false;
    }

    protected final boolean hasNoSession() {
        // A session counts as missing when the controller has no phone number store.
        return app.getPhoneNumberStore() == null;
    }

    protected final void openSettings() {
        navigator.handleAction(33, false);
    }

    /**
     * The session is cleared first. Then the static lists are resubmitted to the voice store, the
     * controller is refreshed without forcing, and finally the engine wrapper is reset.
     */
    protected final void resetState() {
        app.resetSession(null, null, null, null, false);
        app.getVoiceDataStore().submitWithPriority(app.getStaticLists(), 1073741823);
        app.refresh(false);
        app.getEngineWrapper().reset();
    }

    /**
     * The thread runs at maximum priority (10) while the start screen is built, then returns to
     * normal priority (5). All of this is skipped on devices that the core reports as legacy Sony
     * Ericsson.
     */
    protected final void showStartScreen() {
        if (!core.isLegacySonyEricsson()) {
            Thread.currentThread().setPriority(10);
            navigator.startUp();
            Thread.currentThread().setPriority(5);
        }
    }

    protected final BaseActionHandler getProfile() {
        return core.createDataSink();
    }

    protected final void dispatch(Session session) {
        app.dispatch(session);
    }

    /**
     * Returns null for a missing property or one that is only whitespace. For example, "  abc "
     * gives "abc" and "   " gives null.
     */
    protected final String readTrimmed(String key) {
        String v = core.readAppProperty(key);
        if (v != null) {
            String trimmed = v.trim();
            if (trimmed.length() > 0) {
                return trimmed;
            }
        }
        return null;
    }

    protected final Handler getSettings() {
        return core.createClock();
    }

    protected final DeviceState getStore() {
        return app.getTrafficEvents();
    }

    /**
     * Codes 0 and 2 use localized texts. Any other code, including 1, uses the fixed English
     * message. The dialog gets a RefreshTask bound to this handler and is shown through the
     * settings store.
     */
    protected final void showHardwareKeys(int i) {
        LaneImageFactory labelHeaders = app.getDataSource();
        String message;
        switch (i) {
            case 0:
                message = labelHeaders.getText((short) 198);
                break;
            case 2:
                message = labelHeaders.getText((short) 318);
                break;
            default:
                message = "No hardware keys found";
                break;
        }
        String message_1 = message;
        final String title = app.getDataSource().getText((short) 353);
        RefreshTask refreshTask = new RefreshTask(this);
        final FormBase alertDialog = DialogFactory.getInstance().createDialog(title, message_1, refreshTask, true);
        app.getSettingsStore().show(alertDialog);
    }

    protected final void lockScreen() {
        app.setLocked(true);
    }

    protected final boolean isReady() {
        return core.isTrialBuild();
    }
}
