/*
 * Runs the inherited resource task first, then asks the owning map screen to show its intro once.
 */
package unnamed;

final class ConfirmCallback extends ResourceTask {
    private final MapScreenBase owner;

    ConfirmCallback(MapScreenBase mapScreen, ListenerRegistry registry) {
        super(registry);
        owner = mapScreen;
    }

    public final void execute() {
        super.execute();
        owner.showIntroOnce();
    }
}
