package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class EncodingUtil {
    private static boolean enabled = false;

    public static boolean writeOptionalUTF(final String s, final DataOutput dataOutput) throws IOException {
        final boolean b;
        if (b = (s != null && s.length() > 0)) {
            dataOutput.writeUTF(s);
        }
        return b;
    }

    /**
     * Percent-encodes every character except unreserved ones; other
     * characters are written as their UTF-8 bytes.
     */
    public static void appendUrlEncoded(final String s, final StringBuffer sb) {
        for (int i = 0; i < s.length(); ++i) {
            final char char1;
            if (((char1 = s.charAt(i)) < 'A' || char1 > 'Z') && (char1 < 'a' || char1 > 'z') && (char1 < '0' || char1 > '9') && char1 != '-' && char1 != '_' && char1 != '.' && char1 != '~') {
                if (char1 >= '\u0001' && char1 <= '\u007f') {
                    appendPercentByte((byte) char1, sb);
                } else if (char1 <= '\u07ff') {
                    appendPercentByte((byte) ('\u00c0' | (0x1f & char1 >> 6)), sb);
                    appendPercentByte((byte) ('\u0080' | (0x3f & char1)), sb);
                } else {
                    appendPercentByte((byte) ('\u00e0' | (0xf & char1 >> 12)), sb);
                    appendPercentByte((byte) ('\u0080' | (0x3f & char1 >> 6)), sb);
                    appendPercentByte((byte) ('\u0080' | (0x3f & char1)), sb);
                }
            } else {
                sb.append(char1);
            }
        }
    }

    private static void appendPercentByte(final byte b, final StringBuffer sb) {
        sb.append("%").append("0123456789ABCDEF".charAt((b & 0xF0) >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
    }

    /**
     * @see java.lang.String#String(byte[], int, int)
     */
    public static String decodeUtf8(final byte[] array, final int n, final int n2) {
        try {
            return new String(array, n, n2, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new Error("No UTF-8 support: " + ex.getMessage());
        }
    }

    /**
     * Returns the index of the first occurrence of the given char in the given
     * string buffer, or -1 if there is no such char.
     */
    public static int indexOfChar(final StringBuffer sb, final char c, final int n) {
        int n2 = 0;
        final int length = sb.length();
        for (; n2 < length && sb.charAt(n2) != c; ++n2) {
        }
        if (n2 == length) {
            return -1;
        }
        return n2;

    }

    public static boolean isSupported() {
        return false;
    }

}
