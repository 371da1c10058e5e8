package unnamed;

final class OptionToggleAction extends CommandItem2 {
    private final DropdownItem owner;

    OptionToggleAction(DropdownItem del, String label, int commandType, int commandPriority) {
        super(label, 3, 1);
        this.owner = del;
    }

    public final void execute() {
        DropdownItem.setSelectedIndex(owner, DropdownItem.getSavedIndex(owner));
        DropdownItem.setScrollOffset(owner, DropdownItem.getSavedScrollOffset(owner));
        DropdownItem.setExpandedOf(owner, false);
        owner.invalidate();
    }
}
