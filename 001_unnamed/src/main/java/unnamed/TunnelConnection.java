/*
 * HttpConnection that never fetches anything itself: the public response field is filled from
 * outside, and every response getter needs it. While it is null, ensureResponse raises an
 * IOException through rethrowUnchecked, so callers receive that checked exception even from
 * methods that declare none. Bytes written to the output streams collect in one in-memory buffer.
 * Request method and properties are not stored and close does nothing. Only url is ever assigned,
 * so host, port and the other URL-part getters return field defaults. Bodies are served from the
 * response's byte array and headers are looked up in its header table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

public final class TunnelConnection implements HttpConnection {
    private String url;
    private String host;
    private int port;
    private String file;
    private String protocol;
    private String query;
    private String ref;
    private ByteArrayOutputStream requestBody;
    public HttpResponse response;

    /**
     * Only the URL is stored.
     */
    public TunnelConnection(String url, boolean timeouts) {
        this.url = url;
    }

    public final String getURL() {
        return this.url;
    }

    public final String getHost() {
        return this.host;
    }

    public final String getFile() {
        return this.file;
    }

    public final int getPort() {
        return this.port;
    }

    public final String getProtocol() {
        return this.protocol;
    }

    public final String getQuery() {
        return this.query;
    }

    public final String getRef() {
        return this.ref;
    }

    public final void close() {
    }

    /**
     * One buffer is created lazily and the same one is returned on every call, so bytes written
     * through several streams add up; capacity 128 is only the starting size.
     */
    public final OutputStream openOutputStream() {
        if (this.requestBody == null) {
            this.requestBody = new ByteArrayOutputStream(128);
        }

        return this.requestBody;
    }

    public final DataOutputStream openDataOutputStream() {
        // Each call wraps the same shared buffer in a new DataOutputStream.
        return new DataOutputStream(this.openOutputStream());
    }

    public final void setRequestMethod(String method) {
    }

    public final String getRequestMethod() {
        return null;
    }

    public final void setRequestProperty(String key, String value) {
    }

    public final String getRequestProperty(String key) {
        return null;
    }

    /**
     * With no response this throws the IOException from ensureResponse even though the signature
     * declares none.
     */
    public final int getResponseCode() {
        this.ensureResponse();
        HttpResponse httpResponse;
        return (httpResponse = this.response).statusCode;
    }

    public final String getResponseMessage() {
        this.ensureResponse();
        HttpResponse httpResponse;
        return (httpResponse = this.response).statusMessage;
    }

    public final DataInputStream openDataInputStream() {
        return new DataInputStream(this.openInputStream());
    }

    public final InputStream openInputStream() {
        this.ensureResponse();
        HttpResponse httpResponse;
        byte[] bodyBytes;
        // A null body is served as an empty stream.
        if ((bodyBytes = (httpResponse = this.response).body) == null) {
            bodyBytes = new byte[0];
        }

        return new ByteArrayInputStream(bodyBytes);
    }

    /**
     * Throwing and catching in one place lets the checked IOException leave through
     * rethrowUnchecked without a throws clause; the caller receives the original exception object.
     */
    private void ensureResponse() {
        try {
            if (this.response == null) {
                throw new IOException("TunnelConnection does not have a response");
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }

    }

    public final String getEncoding() {
        String encoding;

        try {
            // Lets the catch clause accept the IOException that ensureResponse rethrows unchecked.
            if (false) {
                throw (IOException) null;
            }

            // When there is no response, getHeader throws IOException and the encoding becomes
            // null.
            encoding = this.getHeader("Content-Encoding");
        } catch (IOException e) {
            encoding = null;
        }

        return encoding;
    }

    /**
     * Content-Length wins when it parses; otherwise the body length is used (0 for a null body),
     * and -1 when there is no response at all. Example: header "abc" with a 10-byte body gives 10.
     * Long.parseLong(null) also throws NumberFormatException, so a null header value takes the
     * fallback too.
     */
    public final long getLength() {
        long length;
        long size;
        try {
            // Same dead throw as in getEncoding, so the IOException catch below is allowed to
            // compile.
            if (false) {
                throw (IOException) null;
            }

            length = Long.parseLong(this.getHeader("Content-Length"));
        } catch (IOException e) {
            if (this.response != null) {
                HttpResponse httpResponse;
                byte[] body;
                if ((body = (httpResponse = this.response).body) == null) {
                    size = 0L;
                } else {
                    size = body.length;
                }
                return size;
            } else {
                return -1L;
            }
        } catch (NumberFormatException e) {
            if (this.response != null) {
                HttpResponse httpResponse;
                byte[] body;
                if ((body = (httpResponse = this.response).body) == null) {
                    size = 0L;
                } else {
                    size = body.length;
                }
                return size;
            } else {
                return -1L;
            }
        }

        return length;
    }

    public final String getType() {
        String type;
        try {
            if (false) {
                throw (IOException) null;
            }

            type = this.getHeader("Content-Type");
        } catch (IOException e) {
            type = null;
        }

        return type;
    }

    public final String getHeaderField(String name) {
        return this.getHeader(name);
    }

    /**
     * All three date getters return 0 once a response exists, because getHeaderFieldDate checks
     * for a response and returns the default without reading any header.
     */
    public final long getExpiration() {
        return this.getHeaderFieldDate("expires", 0L);
    }

    public final long getDate() {
        return this.getHeaderFieldDate("date", 0L);
    }

    public final long getLastModified() {
        return this.getHeaderFieldDate("last-modified", 0L);
    }

    public final long getHeaderFieldDate(String s, long defaultValue) {
        this.ensureResponse();
        return defaultValue;
    }

    /**
     * NumberFormatException is an IllegalArgumentException, so unparsable text yields the default;
     * with no response the IOException from getHeader propagates.
     */
    public final int getHeaderFieldInt(String key, int defaultValue) {
        String value;
        if ((value = this.getHeader(key)) != null) {
            try {
                return Integer.parseInt(value);
            } catch (IllegalArgumentException ex) {
                return defaultValue;
            } catch (NullPointerException e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Both index-based getters delegate to keyAt and valueAt of the response's header table after
     * the response check.
     */
    public final String getHeaderFieldKey(int index) {
        this.ensureResponse();
        HttpResponse httpResponse;
        HttpHeaders headers;
        return (headers = (httpResponse = this.response).headers).keyAt(index);
    }

    public final String getHeaderField(int index) {
        this.ensureResponse();
        HttpResponse httpResponse;
        HttpHeaders headers;
        return (headers = (httpResponse = this.response).headers).valueAt(index);
    }

    private String getHeader(String key) {
        this.ensureResponse();
        HttpResponse httpResponse;
        HttpHeaders headers;
        return (headers = (httpResponse = this.response).headers).get(key);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException
        // return type lets callers write throw rethrowUnchecked(e), though the method never
        // returns.
        throw (T) thrown;
    }
}
