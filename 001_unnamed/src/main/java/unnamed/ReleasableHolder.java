/*
 * Holds a HomeScreenBase given at construction; its execute does nothing.
 */
package unnamed;

public class ReleasableHolder implements Action {
    private HomeScreenBase resource;

    ReleasableHolder(HomeScreenBase resource) {
        this.resource = resource;
    }

    public final void execute() {
    }

    public ReleasableHolder() {
    }
}
