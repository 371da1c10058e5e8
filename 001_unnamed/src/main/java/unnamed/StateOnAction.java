/*
 * Sets the config timeout to 2, then calls apply on the config.
 */
package unnamed;

final class StateOnAction implements Action {
    private final GameConfig config;

    StateOnAction(GameConfig session) {
        this.config = session;
    }

    public final void execute() {
        config.timeout = 2;
        config.apply();
    }
}
