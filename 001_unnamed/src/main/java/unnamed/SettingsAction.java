/*
 * Main-menu command: opens the settings.
 */
package unnamed;

final class SettingsAction extends ExecutableCommand {
    private final HomeScreen owner;

    SettingsAction(HomeScreen owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        HomeScreen.openSettings(owner, (short) 4);
    }
}
