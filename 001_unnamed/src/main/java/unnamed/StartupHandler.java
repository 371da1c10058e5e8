/*
 * The startup activation task in the terms of the application: each step of the Task state
 * machine is answered by one application-level hook. No session yet means the activation data
 * must be collected; the collected Session is dispatched to the server login; after the one-time
 * reset the start screen is shown, unless the application is blocked, already shows its settings
 * or has to lock itself. A failed key collection shows the hardware-key error.
 */
package unnamed;

public abstract class StartupHandler extends Task {

    public StartupHandler(StateToggle activationType) {
        super(activationType);
    }

    protected final boolean isBlocked() {
        return isExitable();
    }

    protected final boolean isInstalled() {
        return isInfoShown();
    }

    protected final boolean isPaused() {
        return hasNoSession();
    }

    protected final void doStart() {
        openSettings();
    }

    protected final void doPrepare() {
        resetState();
    }

    protected final void doRun() {
        lockScreen();
    }

    protected final void doFinish() {
        showStartScreen();
    }

    protected final boolean isSatisfied() {
        return isReady();
    }

    protected final DeviceState getPlatformInfo() {
        return getStore();
    }

    protected final BaseActionHandler createRequest() {
        return getProfile();
    }

    protected final Handler getDeviceInfo() {
        return getSettings();
    }

    protected final void onActivated(Session session) {
        dispatch(session);
    }

    protected final String readAttribute(String prop) {
        return readTrimmed(prop);
    }

    protected final void onActivationFailed(int errorType) {
        showHardwareKeys(errorType);
    }

    protected abstract boolean isExitable();

    protected abstract boolean isInfoShown();

    protected abstract boolean hasNoSession();

    protected abstract void openSettings();

    protected abstract void resetState();

    protected abstract void showStartScreen();

    protected abstract BaseActionHandler getProfile();

    protected abstract void dispatch(Session session);

    protected abstract String readTrimmed(String key);

    protected abstract Handler getSettings();

    protected abstract DeviceState getStore();

    protected abstract void showHardwareKeys(int errorType);

    protected abstract void lockScreen();

    protected abstract boolean isReady();
}
