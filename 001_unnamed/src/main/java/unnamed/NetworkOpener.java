/*
 * A page request that opens its connection through the navigation controller's service client,
 * which is looked up once at construction.
 */
package unnamed;

import java.io.IOException;

public abstract class NetworkOpener extends PageRequest {
    private ServiceClient connector;

    public NetworkOpener(String string, int i, boolean bool, PlaceRecord record, MessageEncoder dataservice) {
        super(string, i, true, false, 1, record, dataservice);
        connector = NavigationController.getInstance().getServiceClient();
    }

    /**
     * A ServiceException becomes an IOException carrying only its message, so callers handle a
     * single exception type.
     */
    protected final Marker openConnection(int timeout, int segments, String address, String method, String contentType) throws IOException {
        try {
            return connector.sendEmailMap(timeout, segments, address, method, contentType);
        } catch (ServiceException ex) {
            throw new IOException(ex.getMessage());
        }
    }
}
