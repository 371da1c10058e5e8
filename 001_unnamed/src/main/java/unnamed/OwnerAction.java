package unnamed;

final class OwnerAction extends ExecutableCommand {
    private final IconListScreen owner;

    OwnerAction(final IconListScreen owner, final String label, final int index, final int layoutDir) {
        super(label, 1, 3);
        this.owner = owner;
    }

    public final void execute() {
        IconListScreen.navigate(owner, 2);
    }
}
