package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream wrapper that can peek the first two bytes.
 */
public final class GzipPeekInputStream extends InputStream
{

    private InputStream in;
    private int[] header;
    private int headerPos = 0;
    private boolean eof;

    public GzipPeekInputStream(InputStream in)
    {
        try
        {
            this.in = in;

            header = new int[2];
            header[0] = this.in.read();
            header[1] = this.in.read();
        }
        catch (IOException e)
        {
            // the constructor declares no exceptions, so pass it on unchecked
            throw rethrow(e);
        }
    }

    /**
     * Answer the number of bytes that can be read, including the peeked ones.
     *
     * @return The number of bytes.
     */
    public final int available() throws IOException
    {
        if ( eof == false)
            return in.available() + (2 - headerPos);
        else
            return in.available();
    }

    /**
     * Close the underlying stream.
     *
     * @throws IOException If that fails.
     */
    public final void close() throws IOException
    {
        in.close();
    }

    /**
     * Read up to {@code len} bytes from the stream.
     *
     * @param buffer The target array.
     * @param offset The start offset.
     * @param len    The number of bytes to read.
     * @return The actual bytes read.
     * @throws IOException if reading fails.
     */
    public final int read(byte[] buffer, int offset, int len) throws IOException
    {
        if (offset < 0 || len < 0 || buffer.length < offset + len)
            throw new IndexOutOfBoundsException();
        if ( eof == false)
        {
            int read = 0;
            int copied = 0;
            int nextByte;
   
            // first two bytes from header buffer
            while (headerPos < 2 && len > 0)
            {
                nextByte = header[headerPos];
                if (nextByte == -1)
                    {
                    eof = true;
                    if (copied == 0)
                            return -1;
                        else
                            return copied;
                }
                buffer[offset] = (byte) nextByte;
                headerPos++;
                copied++;
                len--;
                offset++;
            }
            if (headerPos == 2)
                eof = true;
            if (len == 0)
                return copied;

            read = in.read(buffer, offset, len);
            if (read > -1)
                {
                return read + copied;
            }
            return copied == 0 ? -1 : copied;
        }
        else
        {
            return in.read(buffer, offset, len);
        }
    }

    /**
     * Read up {@code buffer.length} bytes into {@code buffer}.
     *
     * @param buffer The destination buffer.
     * @return The actual number of read bytes.
     * @throws IOException When reading fails.
     */
    public final int read(byte[] buffer) throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Read a single byte from the input stream.
     *
     * @return The read byte or {@code -1} for EOF.
     * @throws IOException When reading fails.
     */
    public final int read() throws IOException
    {
        // return the looked ahead bytes
        if (eof == false)
            if (headerPos < 2)
                return header[headerPos++];
            else
            {
                eof = true;
            }
        return in.read();
    }

    /**
     * Skip up to {@code n} bytes.
     *
     * @param n The maximum number of bytes. A value of {@code 0} or less
     *          skips nothing.
     * @return The actual number of bytes skipped.
     * @throws IOException When skipping fails.
     */
    public final long skip(long n) throws IOException
    {

        if (n <= 0)
            return 0L;
        if (eof == false)
        {
            // skip head cache:
            int skipped = 0;
            int b;
            while (headerPos < 2 && n > 0L)
            {
                b = header[headerPos];
                if (b == -1)
                    {
                    eof = true;
                    return skipped;
                }
                headerPos++;
                skipped++;
                n--;
            }
            if (headerPos == 2)
            {
                eof = true;
            }

            // skip more:
            long actual = 0;
            actual = in.skip(n);

            return actual + skipped;
        }
        else
        {
            return in.skip(n);
        }
    }
    
    /**
     * Tells if the peeked bytes are the gzip magic number 0x1f 0x8b.
     *
     * @return If the stream is gzip compressed.
     */
    public final boolean isGzip() {
    	if (header[0] == 31 && header[1] == 139) 
    		return true;
    	return  false;		
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
