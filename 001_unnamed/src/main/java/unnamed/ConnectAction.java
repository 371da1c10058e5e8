/*
 * Runs only when the owner's state is 2, which it resets to 0. If the current list is a
 * FavoriteList, it adds the selected entry as a favorite, sets state 1, and shows a dialog of two
 * resource strings whose action is the owner's clearStateAction, which later returns state 1 to 0.
 */
package unnamed;

final class ConnectAction implements Action {
    private final ListScreen owner;

    ConnectAction(ListScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        ListScreen screen;
        if ((screen = owner).state == 2) {
            ListScreen screen1 = owner;
            int newState = 0;
            ListScreen screen2 = screen1;
            screen1.state = newState;
            if (owner.currentList instanceof FavoriteList) {
                ((FavoriteList) owner.currentList).addFavorite((FavoriteEntry) owner.selectedEntry());
                ListScreen screen3 = owner;
                int newState1 = 1;
                ListScreen screen4 = screen3;
                screen3.state = newState1;
                String s = BaseScreen4.resources.get((short) 430);
                String s1 = BaseScreen4.resources.get((short) 678);
                BaseScreen4.navigator.handleAction(1, false);
                ListScreen screen5;
                BaseScreen4.navigator.show(DialogFactory.getInstance().createDialog(s, s1, (screen5 = owner).clearStateAction, false));
            }
        }
    }
}
