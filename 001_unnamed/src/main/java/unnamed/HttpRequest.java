/*
 * Base for a request with a URL, an optional body and a fixed cache flag. Subclasses implement
 * process, which gets either an open HttpConnection or a plain InputStream with the other argument
 * null, and onFailure.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public abstract class HttpRequest {

    public String url;
    public byte[] body;
    public final boolean cacheEnabled;

    public HttpRequest(String s, boolean flag) {
        url = s;
        cacheEnabled = flag;
    }

    public final boolean isHttp() {
        return url.startsWith("http://");
    }

    public final void handleConnection(HttpConnection httpconnection) {
        process(httpconnection, null);
    }

    public final void handleStream(InputStream inputstream) {
        process(null, inputstream);
    }

    protected abstract void process(HttpConnection httpconnection, InputStream inputstream);

    public abstract void onFailure(Exception exception);
}
