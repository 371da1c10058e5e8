/*
 * Applies the category chosen in the owner form's list: the selected index picks the matching
 * entry of the settings store's categories, which is then applied to the settings, and nothing
 * happens when there are no categories.
 */
package unnamed;

final class ChoiceListener implements Action {
    private final NoteEditorForm owner;

    ChoiceListener(NoteEditorForm owner) {
        this.owner = owner;
    }

    public final void execute() {
        NamedKey[] categories = NoteEditorForm.getSettingsStore().getRegionKeys();
        if (categories != null) {
            // The selected index must fall inside the categories array, so the list must keep the
            // same order and length as that array.
            NamedKey category = categories[this.owner.dropdown.getSelectedIndex()];
            NoteEditorForm.getSettings().setSelectedKey(category);
        }
    }
}
