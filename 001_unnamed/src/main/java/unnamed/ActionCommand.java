package unnamed;

/**
 * Action command for CheckItem that applies the item's checked state
 */
final class ActionCommand extends ExecutableCommand {
	private final CheckItem owner;

	ActionCommand(CheckItem owner, String actionString, int priority, int commandType) {
		super(actionString, 4, 1);
		this.owner = owner;
	}

	public final void execute() {
		this.owner.setChecked(CheckItem.isChecked(this.owner));
	}
}
