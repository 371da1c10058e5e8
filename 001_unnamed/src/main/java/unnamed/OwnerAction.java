package unnamed;

final class OwnerAction extends CommandItem2 {
    private final OptionsScreen owner;

    OwnerAction(final OptionsScreen owner, final String label, final int index, final int layoutDir) {
        super(label, 1, 3);
        this.owner = owner;
    }

    public final void execute() {
        OptionsScreen.selectItem(owner, 2);
    }
}
