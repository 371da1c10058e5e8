/*
 * The activation step of the startup task. While the user data holds no server locator the device
 * is not activated yet: the first time the task asks, the activation request (request mode 21) is
 * started on the wait screen (13), and the task then goes on with its next steps.
 */
package unnamed;

public final class TaskSequence implements StateToggle {

    private final RmsStorage store;

    private final ScreenManager screens;

    private boolean requested;

    public TaskSequence(Screen2 preferences, AppContext3 platform, RmsStorage store,
                        ScreenManager screens, String alternateText) {
        this.store = store;
        this.screens = screens;
    }

    public final boolean isEnabled() {
        return !requested && store.isLocatorEmpty();
    }

    public final boolean isVisible() {
        requested = true;
        NavigationController.getInstance().setMode(21);
        screens.handleAction(13, false);
        return true;
    }
}
