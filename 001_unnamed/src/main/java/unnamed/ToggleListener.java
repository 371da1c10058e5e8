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
        if (this.owner.lockToggle.isChecked()) {
            this.owner.titleField.setEnabled(false);
            this.owner.categoryList.setEnabled(false);
            this.owner.saveButton.setEnabled(true);
        } else {
            this.owner.titleField.setEnabled(true);
            this.owner.categoryList.setEnabled(true);
            this.owner.saveButton.setEnabled(false);
        }
        this.owner.itemList.refresh();
    }
}
