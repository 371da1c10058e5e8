/*
 * Reads zero-terminated UTF-8 strings from a byte array, and readString carries on after the last
 * terminator. For data "ab\0c\0", two readString calls return "ab" and then "c". A string with no
 * terminator runs to the end of the array.
 */
package unnamed;

public final class CStringReader {
    private byte[] data;
    private int position;

    public CStringReader(byte[] data) {
        this.data = data;
    }

    public final int getPosition() {
        return this.position;
    }

    public final String readString() {
        return this.readStringAt(this.position);
    }

    public final String readStringAt(int position) {
        int end = position;

        try {
            while (this.data[end] != 0) {
                ++end;
            }
        } catch (ArrayIndexOutOfBoundsException x) {
        }

        int length = end - position;
        // Position moves past the terminator, so after an unterminated string it lies beyond the
        // array's length.
        this.position = end + 1;
        return EncodingUtil.decodeUtf8(this.data, position, length);
    }

}
