package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of every request sent through the WorkerPool: the header carries getType() and
 * getProtocolVersion(), writeTo() writes the body. A streamed request is not sent: the
 * NetworkRequest asks writeOfflineResponse() for the reply instead.
 */
public abstract class Request {

    /** true: answered offline by writeOfflineResponse, no connection is opened */
    public boolean streamed;

    /** cleared by a sender that reuses the request for a new exchange */
    public boolean completed;

    /** request type, the third header field */
    public abstract byte getType();

    /** version of the request body */
    public abstract byte getProtocolVersion();

    /** writes the request-specific body after the header */
    public abstract void writeTo(DataOutputStream out) throws IOException;

    /**
     * Writes the offline reply, its first byte the message type; a request with no offline
     * reply writes nothing.
     */
    public boolean writeOfflineResponse(DataOutputStream out) throws IOException {
        return false;
    }
}
