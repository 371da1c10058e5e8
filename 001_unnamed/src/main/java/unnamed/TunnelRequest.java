package unnamed;

/**
 * A page request that travels inside the XML service (tunnel_request): the page URL and, for a
 * POST, its body. The reply comes back as a TunnelConnection carrying the page's HTTP response,
 * or as the failure that kept it from arriving.
 */
public abstract class TunnelRequest {
    public String url;

    public byte[] body;

    protected TunnelRequest(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    /**
     * Receives the page's response.
     */
    public abstract void complete(TunnelConnection connection);

    /**
     * Receives the failure of the tunnelled request.
     */
    public abstract void fail(Exception e);
}
