/*
 * A character reader that counts the characters passing through single reads, buffered reads and
 * skips in a running total.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class CountingReader extends InputStreamReader {

    private long charsRead = 0;

    public CountingReader(final InputStream input,
                 final String charsetName) throws UnsupportedEncodingException {
        super(input, charsetName);
    }

    public final int read() throws IOException {
        // Counted before the read, so a call that hits end of stream still adds one.
        this.charsRead += 1;

        return super.read();
    }

    public final int read(final char[] cbuf,
                          final int off,
                          final int len) throws IOException {

        final int actualCharsRead = super.read(cbuf, off, len);
        // A result larger than the requested length is rejected as an IOException.
        if (actualCharsRead > len) {
            throw new IOException();
        }

        this.charsRead += actualCharsRead;
        return actualCharsRead;
    }

    public final long skip(final long n) throws IOException {
        final long actuallySkipped = super.skip(n);
        this.charsRead += actuallySkipped;

        return actuallySkipped;
    }
}
