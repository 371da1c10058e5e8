package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Handler for the HTTP response status and options.
 */
public final class HttpResponseReader {

    /**
     * Constructs the response handler.
     *
     * @param connection
     */
    public HttpResponseReader(HttpConnection connection) {
    }

    /**
     * Read the response status code.
     *
     * @param conn Response data.
     * @return Status code from response.
     */
    public final int readStatus(NetworkRequest conn) throws IOException {
        int c = 0;
        int b = 0;
        int r;
        // The first 12 bytes, "HTTP/1.x NNN", are read. The status code starts at offset 9.
        byte[] bytes = new byte[12];
        while (b != 12) {
            if (c == -1) break;
            b += (c = conn.input.read(bytes, b, 12 - b));
            conn.bytesRead += c;
        }
        String l = new String(bytes);
        int response = -1;
        if (l.substring(0, 4).equals("HTTP")) response = parseStatusCode(l);
        // If the start isn't "HTTP", a 12-byte window slides one byte at a time until a status
        // line appears or the stream ends.
        while ((r = conn.input.read()) != -1) {
            if (response != -1) break;
            conn.bytesRead++;
            int i;
            for (i = 0; i < bytes.length - 1; ++i) {
                bytes[i] = bytes[i + 1];
            }
            bytes[i] = (byte) r;
            l = new String(bytes);
            if (l.substring(0, 4).equals("HTTP")) {
                response = parseStatusCode(l);
            }
        }
        // Headers are skipped only for 200, so the body read next starts right after the blank
        // line.
        if (response == 200) skipHeaders(conn);
        return response;
    }

    /**
     * Skip HTTP header lines up to the blank line that ends them.
     *
     * @param conn Response data.
     */
    private static void skipHeaders(NetworkRequest conn) throws IOException {
        int b = 0;
        int r = 0;
        byte[] bytes = new byte[4];
        String l;
        String line = "\n";
        while (b != 4) {
            if (r == -1) break;
            b += (r = conn.input.read(bytes, b, 4 - b));
            conn.bytesRead += r;
        }
        l = new String(bytes);
        // A 4-byte sliding window stops after CRLF CRLF, leaving the stream at the body.
        while (!((l).equals("\r\n\r\n")) && ((r = conn.input.read()) != -1)) {
            conn.bytesRead++;
            int i;
            for (i = 0; i < bytes.length - 1; ++i) {
                bytes[i] = bytes[i + 1];
            }
            bytes[i] = (byte) r;
            line += (char) r;
            l = new String(bytes);
        }
    }

    /**
     * Decode the status code from a response.
     *
     * @param header HTTP status line.
     * @return Response code.
     */
    private static int parseStatusCode(String header) {
        try {
            // This parses from offset 9 to the end of the window, so for example "HTTP/1.1 200"
            // gives 200.
            return Integer.parseInt(header.substring(9));
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }
}
