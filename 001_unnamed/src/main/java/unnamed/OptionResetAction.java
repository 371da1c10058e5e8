package unnamed;

final class OptionResetAction extends CommandItem2 {
    private final DropdownItem owner;

    OptionResetAction(DropdownItem del, String label, int commandType, int commandPriority) {
        super(label, 4, 1);
        this.owner = del;
    }

    public final void execute() {
        if (!DropdownItem.isExpandedOf(owner))
            DropdownItem.setExpandedOf(owner, true);
        else {
            DropdownItem.setExpandedOf(owner, false);
            if (DropdownItem.getDataSource(owner) != null)
                DataSourceQueue.getInstance().addSource(DropdownItem.getDataSource(owner));
            owner.invalidate();
        }
    }
}
