/*
 * Switches the note editor between two states whenever the lock toggle changes: checked disables
 * the title field and category list and enables save, unchecked does the reverse, and the item
 * list is refreshed either way.
 */
package unnamed;

final class ToggleListener implements Action {
    private final NoteEditorForm owner;

    ToggleListener(NoteEditorForm owner) {
        this.owner = owner;
    }

    public final void execute() {
        if (this.owner.lockCheck.isChecked()) {
            this.owner.detailItem.setEnabled(false);
            this.owner.dropdown.setEnabled(false);
            this.owner.statusLabel.setEnabled(true);
        } else {
            this.owner.detailItem.setEnabled(true);
            this.owner.dropdown.setEnabled(true);
            this.owner.statusLabel.setEnabled(false);
        }
        this.owner.commandMenu.invalidateLayout();
    }
}
