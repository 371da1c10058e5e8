/*
 * Sets the config timeout to 0, then calls apply on the config.
 */
package unnamed;

final class StateOffAction implements Action {
    private final GameConfig config;

    StateOffAction(GameConfig session) {
        this.config = session;
    }

    public final void execute() {
        config.timeout = 0;
        config.apply();
    }
}
