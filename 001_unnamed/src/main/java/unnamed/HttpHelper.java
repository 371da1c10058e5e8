package unnamed;

import java.io.IOException;
import javax.microedition.io.HttpConnection;

public class HttpHelper implements Action {
    private HomeScreenBase owner;

    HttpHelper(final HomeScreenBase owner) {
        this.owner = owner;
    }

    public final void execute() {
    }

    private HttpHelper() {
    }

    public static void setHeaders(final HttpConnection httpConnection) throws IOException {
        httpConnection.setRequestProperty("User-Agent",
                        "jsw-standalone Profile/MIDP-2.0 Configuration/CLDC-1.1");
        httpConnection.setRequestProperty("Connection", "close");
        httpConnection.setRequestProperty("Accept", "*/*");
    }

    public static String getOrigin(final String url) {
        final int i = url.indexOf('/', 8);
        if (i < 0) {
            return url;
        }
        return url.substring(0, i);
    }

    public static String resolveUrl(final String url, final String base) {
        if (url == null || url.length() == 0) {
            return url;
        }
        if (url.indexOf("://") != -1) {
            return url;
        }
        // the query part of the base URL is not used for resolving
        int q;
        final String baseUrl = base == null ? ""
                        : (q = base.indexOf('?')) > 8 ? base.substring(0, q) : base;
        final String prefix;
        if (url.charAt(0) == '/') {
            prefix = getOrigin(baseUrl);
        } else {
            final int slash;
            prefix = baseUrl == null ? null
                            : (slash = baseUrl.lastIndexOf('/') + 1) >= 0 && slash < 8
                                            ? new StringBuffer().append(getOrigin(baseUrl)).append('/').toString()
                                            : baseUrl.substring(0, slash);
        }
        final String newUrl = new StringBuffer().append(prefix).append(url).toString();
        final int ii = newUrl.indexOf("/../");
        if (ii != -1) {
            final StringBuffer sb = new StringBuffer(newUrl);
            sb.delete(newUrl.lastIndexOf('/', ii - 1), ii + 3);
            return sb.toString();
        }
        return newUrl;
    }
}
