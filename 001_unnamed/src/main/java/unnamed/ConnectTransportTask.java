/*
 * Command that does nothing while the bar's More menu is open. Otherwise it selects the bar's
 * active command and fires the More item with the bar's listener and canvas. It then cancels the
 * bar's auto-close.
 */
package unnamed;

final class ConnectTransportTask extends ExecutableCommand {
    private final SoftKeyBar transport;

    ConnectTransportTask(SoftKeyBar transport, String label, int index, int idx) {
        super(label, 4, 1);
        this.transport = transport;
    }

    public final void execute() {
        if (!transport.isMoreOpen()) {
            transport.selectCommand(SoftKeyBar.activeCommandOf(transport));
            SoftKeyBar.moreItemOf(transport).fire(SoftKeyBar.listenerOf(transport), SoftKeyBar.canvasOf(transport));
            SoftKeyBar.cancelAutoCloseOf(transport);
        }
    }
}
