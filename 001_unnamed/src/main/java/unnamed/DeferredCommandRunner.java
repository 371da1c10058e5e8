package unnamed;

/**
 * Runs a deferred navigation command.
 */
final class DeferredCommandRunner implements Runnable
{
    /**
     * The command target.
     */
    private final NavRoute target;

    /**
     * Create and initialize.
     */
    DeferredCommandRunner(ActivationController owner, NavRoute command)
    {
        this.target = command;
    }

    /**
     * Hands the target to the navigator.
     */
    public final void run()
    {
        BaseScreen4.context.getRouteTimer().onPathLoaded(target, false);
    }
}
