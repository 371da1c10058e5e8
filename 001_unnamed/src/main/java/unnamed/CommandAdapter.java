/*
 * Command that passes execute on to the wrapped LabeledAction and does nothing when the target is
 * null.
 */
package unnamed;

public final class CommandAdapter extends ExecutableCommand {

    private LabeledAction target;

    public CommandAdapter(LabeledAction target) {
        super(target);
        this.target = target;
    }

    public final void execute() {
        if (this.target != null) {
            this.target.execute();
        }
    }
}
