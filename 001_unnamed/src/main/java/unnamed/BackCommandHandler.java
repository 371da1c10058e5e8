/*
 * Closes both menus, then sends the navigator to the saved current index, clearing it, or to index
 * 0 when none is saved.
 */
package unnamed;

final class BackCommandHandler implements Action {
    private final GameConfig screen;

    BackCommandHandler(GameConfig screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.timeout = Integer.MAX_VALUE;
        BaseScreen4.context.getMenu().close();
        this.screen.menu.close();
        int index = BaseScreen4.context.getLastSelected();
        if(index != -1) {
            // The index is cleared before navigating, so it is used only once.
            BaseScreen4.context.setLastSelected(-1);
            BaseScreen4.navigator.handleAction(index, false);
            return;
        }

        BaseScreen4.navigator.handleAction(0, false);
    }
}
