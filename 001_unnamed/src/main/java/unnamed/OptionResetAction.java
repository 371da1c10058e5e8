/*
 * Command that opens a collapsed dropdown. If the dropdown is already open, it collapses it, runs
 * its list action when one is set, and repaints; opening does not request a repaint here.
 */
package unnamed;

final class OptionResetAction extends ExecutableCommand {
    private final DropdownItem owner;

    OptionResetAction(DropdownItem del, String label, int commandType, int commandPriority) {
        super(label, 4, 1);
        this.owner = del;
    }

    public final void execute() {
        if (!DropdownItem.expandedStateOf(owner))
            DropdownItem.changeExpanded(owner, true);
        else {
            DropdownItem.changeExpanded(owner, false);
            if (DropdownItem.listActionOf(owner) != null)
                DropdownItem.listActionOf(owner).execute();
            owner.requestRepaint();
        }
    }
}
