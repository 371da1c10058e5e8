/*
 * Command that passes execute on to the wrapped NamedItem2 and does nothing when the target is
 * null.
 */
package unnamed;

public final class CommandAdapter extends ExecutableCommand {

    private NamedItem2 target;

    public CommandAdapter(NamedItem2 target) {
        super(target);
        this.target = target;
    }

    public final void execute() {
        if (this.target != null) {
            this.target.execute();
        }
    }
}
