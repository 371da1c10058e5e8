package unnamed;

/**
 * The HTTP response of a page fetched through the XML service's tunnel: status line, header
 * fields and body, as the tunnel reply carries them.
 */
public final class HttpResponse {
    public final int statusCode;

    public final String statusMessage;

    public final HttpHeaders headers;

    public final byte[] body;

    /**
     * A response with a status line only.
     */
    public HttpResponse(String statusLine) {
        this(statusLine, new HttpHeaders(), null);
    }

    /**
     * @param statusLine as "HTTP/1.1 200 OK"; without a readable code the status is 0
     */
    public HttpResponse(String statusLine, HttpHeaders headers, byte[] body) {
        int code = 0;
        String message = "";
        if (statusLine != null) {
            String line = statusLine.trim();
            int first = line.indexOf(' ');
            if (first != -1) {
                int second = line.indexOf(' ', first + 1);
                String codeText = second != -1 ? line.substring(first + 1, second) : line.substring(first + 1);
                try {
                    code = Integer.parseInt(codeText.trim());
                } catch (NumberFormatException e) {
                    code = 0;
                }
                if (second != -1) {
                    message = line.substring(second + 1);
                }
            }
        }
        this.statusCode = code;
        this.statusMessage = message;
        this.headers = headers;
        this.body = body;
    }
}
