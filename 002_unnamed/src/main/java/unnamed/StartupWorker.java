package unnamed;

/**
 * Cancels the running billing task of a request: when the task still accepts the cancel, it waits
 * for the task to have started and then reports the cancellation through the task's onCancel.
 */
final class StartupWorker extends Thread
{
    private final RemoteRequest request;

    StartupWorker( RemoteRequest request )
    {
        this.request = request;
    }

    public void run()
    {
        BackgroundTask task = request.worker;
        if ( task != null && task.cancel() )
        {
            task.waitForStart( 3000 );
            task.onCancel();
        }
    }
}
