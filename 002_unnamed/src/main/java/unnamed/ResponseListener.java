package unnamed;

/**
 * Receives the reply of a request submitted to the WorkerPool: each message, the end of the
 * reply, an error, or the cancellation of the request.
 */
public interface ResponseListener {

    void responseReceived(Request request, byte type, byte[] data);

    void endOfResponse(Request request);

    void responseError(Request request, byte code, String text);

    void requestCancelled();
}
