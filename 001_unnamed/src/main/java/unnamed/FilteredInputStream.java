package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A decrypting layer over an input stream.
 */
public final class FilteredInputStream extends InputStream
{
    private InputStream source;
    private XorCipher cipher;

    /**
     * Constructor
     *
     * @param in raw input stream
     */
    public FilteredInputStream(InputStream in)
    {
        this.source = in;
        // Each stream has its own cipher state
        this.cipher = new XorCipher();
    }

    /**
     * Returns the number of bytes available from the underlying stream.
     * @return the underlying stream's available byte count
     */
    public final int available() throws IOException {
        return source.available();
    }

    /**
     * Closes the underlying stream.
     *
     * @throws IOException if an I/O error occurs with the underlying stream
     */
    public final void close() throws IOException {
        source.close();
    }

    /**
     * Retrieves whether current stream supports mark
     * @return false, mark is not supported
     */
    public final boolean markSupported() {
        return false;
    }

    /**
     * Reads a single byte
     */
    public final int read() throws IOException
    {
        int read;
        if ((read = source.read()) == -1) {
            return -1;
        }
        else {
            return cipher.xorByte((byte)read) & 0xff;
        }
    }

    /**
     * Reads len bytes into b beginning at offset off
     * @param b byte array
     * @param off offset at b
     * @param len how many bytes to read
     * @return -1 meaning EOF, otherwise how many bytes was read
     * @throws IOException on an error reading from the stream
     */
    public final int read(byte[] b, int off, int len) throws IOException
    {
        int read;
        if ((read = source.read(b, off, len)) > 0) {
            // Decrypt the buffer
            cipher.xorBytes(b, off, read);
        }
        return read;
    }

    /**
     * Reads up to b.length bytes into b starting at offset 0
     * @param b byte array
     * @return -1 meaning EOF, otherwise how many bytes was read
     * @throws IOException on an error reading from the stream
     */
    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
}
