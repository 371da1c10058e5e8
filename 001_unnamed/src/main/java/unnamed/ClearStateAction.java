/*
 * Executing resets the owning ListScreen's state from 1 to 0; any other state is left as it is.
 */
package unnamed;

final class ClearStateAction implements Action {
    private final ListScreen owner;

    ClearStateAction(ListScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        ListScreen screen;
        if ((screen = owner).state == 1) {
            ListScreen screen1 = owner;
            int newState = 0;
            ListScreen screen2 = screen1;
            screen1.state = newState;
        }
    }
}
