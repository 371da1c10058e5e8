package unnamed;

/**
 * Receives the outcome of the billing requests (RemoteRequest): the authorize answer or its
 * cancellation, and the purchase result, refusal or cancellation.
 */
public interface ActionListener
{
    public void notifySuccess();
    public void notifyFailure();
    public void onStart();
    public void onFailed();
    public void onDone();
}
