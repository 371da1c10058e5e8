package unnamed;

/**
 * Standard CRC-32 (polynomial 0xEDB88320, as used by gzip) over the bytes passed in.
 */
final class Crc32 {
    private static int[] table;

    private int crc;

    Crc32() {
        if (table == null) {
            final int[] t = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) != 0) {
                        c = 0xEDB88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                t[n] = c;
            }
            table = t;
        }
        crc = 0xFFFFFFFF;
    }

    final void update(final byte b) {
        crc = table[(crc ^ b) & 0xFF] ^ (crc >>> 8);
    }

    final void updateRange(final byte[] buf, final int off, final int len) {
        int c = crc;
        for (int i = off; i < off + len; i++) {
            c = table[(c ^ buf[i]) & 0xFF] ^ (c >>> 8);
        }
        crc = c;
    }

    final int getValue() {
        return ~crc;
    }
}
