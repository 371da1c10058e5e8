/*
 * Rebuilds the settings form when run: selection index 1 clears the form, and any other index
 * empties its widgets and re-adds the flag, timeout, retry and SSL fields in that order.
 */
package unnamed;

final class MenuRefreshListener implements Action {
	private final AppSettingsScreen menu;

	MenuRefreshListener(AppSettingsScreen menu) {
		this.menu = menu;
	}

	public final void execute() {
		if (this.menu.optionField.getSelectedIndex() == 1) {
			this.menu.clearForm();
		} else {
			this.menu.currentForm.widgets.removeAllElements();
			this.menu.currentForm.addWidget(this.menu.flagField);
			this.menu.currentForm.addWidget(this.menu.timeoutField);
			this.menu.currentForm.addWidget(this.menu.retryField);
			this.menu.currentForm.addWidget(this.menu.sslField);
		}
	}
}
