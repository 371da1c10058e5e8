/*
 * Sets the config timeout to Integer.MAX_VALUE and flushes settings. It then hands the navigator
 * the last selected index, clearing it first, or 0 when none is stored.
 */
package unnamed;

final class ResetAction implements Action {
    private final GameConfig config;

    ResetAction(GameConfig session) {
        this.config = session;
    }

    public final void execute() {
        config.timeout = Integer.MAX_VALUE;
        BaseScreen4.settings.flush();

        int index = BaseScreen4.context.getLastSelected();
        if (index != -1) {
            BaseScreen4.context.setLastSelected(-1);
            BaseScreen4.navigator.handleAction(index, false);
        } else {
            BaseScreen4.navigator.handleAction(0, false);
        }
    }
}
