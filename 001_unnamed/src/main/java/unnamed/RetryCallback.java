/*
 * On execute, removes the given task from the listener registry, then sends the owning map screen
 * back; all three references are fixed at construction.
 */
package unnamed;

final class RetryCallback extends ViewController {
    private final ListenerRegistry target;
    private final ResourceTask action;
    private final MapScreenBase owner;

    RetryCallback(MapScreenBase mapScreen, ListenerRegistry registry,
            ResourceTask resourceTask) {
        owner = mapScreen;
        target = registry;
        action = resourceTask;
    }

    public final void execute() {
        target.removeListener(action);
        owner.goBackAction();
    }
}
