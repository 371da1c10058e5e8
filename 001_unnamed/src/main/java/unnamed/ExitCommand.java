/*
 * Main-menu command: opens the settings.
 */
package unnamed;

final class ExitCommand extends ExecutableCommand {
    private final MainMenu2 owner;

    ExitCommand(MainMenu2 owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        MainMenu2.openSettings(owner, (short) 4);
    }
}
