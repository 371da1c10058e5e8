/*
 * Command that puts back the dropdown's saved selected index and then its saved scroll offset,
 * after which it collapses the dropdown and requests a repaint.
 */
package unnamed;

final class OptionToggleAction extends ExecutableCommand {
    private final DropdownItem owner;

    OptionToggleAction(DropdownItem del, String label, int commandType, int commandPriority) {
        super(label, 3, 1);
        this.owner = del;
    }

    public final void execute() {
        DropdownItem.updateSelectedIndex(owner, DropdownItem.savedSelectedIndexOf(owner));
        DropdownItem.updateScrollOffset(owner, DropdownItem.savedScrollOffsetOf(owner));
        DropdownItem.changeExpanded(owner, false);
        owner.requestRepaint();
    }
}
