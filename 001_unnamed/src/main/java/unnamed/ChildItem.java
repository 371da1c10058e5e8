/*
 * Named entry that, when activated, runs its optional Action and then finishes its optional
 * FormBase with true; it prints as its name.
 */
package unnamed;

public final class ChildItem extends LabeledAction
{
	private Action target;
	
	public FormBase action;

	public ChildItem(final String name, final int i, final int value, final Action target) {
		super(name,value, value,i);
		this.target = target;
	}

	public final void execute() {
		if(target != null) target.execute();
		if(action != null) action.finish(true);
	}

	public final String toString() {
		return super.name;
	}

}
