/*
 * Encodes a request body of parts joined by "__" and reads back a number that ends at the same
 * separator. execute does nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class QueryBuilder implements Action {
    private HomeScreenBase owner;

    QueryBuilder(HomeScreenBase owner) {
        this.owner = owner;
    }

    public final void execute() {
    }

    private QueryBuilder() {
    }

    /**
     * Layout is "x=", first, "__", second, "__", the item count, then "__" before each item.
     * Example: first "a", second null and items {"p","q"} give "x=a____2__p__q" in UTF-8. A null
     * or empty items array throws IllegalArgumentException.
     */
    public static byte[] buildRequestBody(String first, String second, String[] items) {
        if (items != null && items.length != 0) {
            int length = items.length;
            StringBuffer buffer = new StringBuffer("x=");
            if (first != null && first.length() > 0) {
                buffer.append(first);
            }
            buffer.append("__");
            if (second != null && second.length() > 0) {
                buffer.append(second);
            }
            buffer.append("__");
            buffer.append(length);
            for (int i = 0; i < length; i++) {
                buffer.append("__");
                buffer.append(items[i]);
            }
            try {
                return buffer.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new Error(new StringBuffer().append("No UTF-8 support: ").append(e.getMessage()).toString());
            }
        }
        throw new IllegalArgumentException("Invalid list of resources");
    }

    /**
     * Collects characters until two underscores in a row, then parses the collected text as an
     * int. Example: input "12__" returns 12 and leaves the stream just past the separator.
     */
    public static int readLength(InputStream stream) throws IOException {
        CharBuffer text = new CharBuffer(6);
        char c = readChar(stream);
        // read until the "__" separator
        while (true) {
            if (c == '_') {
                char c1;
                if ((c1 = readChar(stream)) == '_') {
                    return text.parseInt();
                }
                text.append(c);
                text.append(c1);
            }
            text.append(c);
            c = readChar(stream);
        }
    }

    /**
     * End of stream throws IOException; each byte becomes one char without decoding.
     */
    private static char readChar(InputStream stream) throws IOException {
        int value = stream.read();
        if (value == -1) {
            throw new IOException("Unexpected end of stream");
        }
        return (char) value;
    }
}
