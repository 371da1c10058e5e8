/*
 * Refreshes the bar's More menu first, then hides the bar with hide(true) if the bar still reports
 * a pending refresh.
 */
package unnamed;

final class PollTransportTask extends ExecutableCommand {
    private final SoftKeyBar transport;

    PollTransportTask(SoftKeyBar bar, String name, int padding, int weight) {
        super(name, 3, 1);
        this.transport = bar;
    }

    public final void execute() {
        transport.refreshMore();
        if (SoftKeyBar.pendingRefreshOf(transport)) {
            transport.hide(true);
        }
    }
}
