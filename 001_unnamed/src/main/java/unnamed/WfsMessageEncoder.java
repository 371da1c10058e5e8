/*
 * Encodes a place record as a text message: a fixed prefix, a format letter, two scaled
 * coordinates, a one-byte check value and the record's name and label fields joined by a closing
 * brace, cut to at most 152 characters. Format 5 writes six fields, any other format two.
 */
package unnamed;

public final class WfsMessageEncoder implements MessageEncoder
{
    public final StringBuffer encode(final PlaceRecord placeRecord, final int format) {
        final int[] coordinates = new int[2];
        final StringBuffer sb = new StringBuffer(160);
        sb.append("//WAYF");
        final String[] fields;
        switch (format) {
            case 5: {
                sb.append('F');
                coordinates[0] = placeRecord.primaryId;
                coordinates[1] = placeRecord.secondaryId;
                (fields = new String[6])[0] = placeRecord.name;
                fields[1] = placeRecord.name;
                fields[2] = placeRecord.label;
                fields[3] = "";
                fields[4] = "";
                fields[5] = placeRecord.label;
                break;
            }
            default: {
                sb.append('D');
                sb.append('z');
                coordinates[0] = placeRecord.primaryId;
                coordinates[1] = placeRecord.secondaryId;
                (fields = new String[2])[0] = placeRecord.name;
                fields[1] = placeRecord.label;
                break;
            }
        }
        // rescale both coordinates for the message
        for (int i = 0; i < 2; ++i) {
            // Multiplies by the constant and then by 1e8 in double arithmetic, and the cast
            // truncates toward zero.
            coordinates[i] = (int)(1.4629180792671596e-09 * coordinates[i] * 1E08);
        }
        int checksum = 0;
        for (int j = 0; j < 2; ++j) {
            sb.append(coordinates[j]);
            sb.append(' ');
            // The check value XORs the low bytes of both coordinates and then 0x57; for 0x101 and
            // 0x203 that is 0x01 ^ 0x03 = 0x02, then 0x55, written as 85.
            checksum ^= (coordinates[j] & 0xFF);
        }
        sb.append(checksum ^ 0x57);
        sb.append(' ');
        for (int k = 0; k < fields.length; ++k) {
            sb.append(fields[k]);
            sb.append("}");
        }
        // Drops the brace after the last field.
        sb.setLength(sb.length() - 1);
        if (sb.length() >= 152) {
            truncate(sb);
        }
        System.out.println("########################### PositionToWFSMSConverter: " + sb.toString());
        return sb;
    }

    private static void truncate(final StringBuffer sb) {
        sb.setLength(152);
        short limit = 152;
        // each reserved character within the limit lowers the limit by one
        for (short pos = 0; pos < limit; pos++) {
            if ("^{}\\[~]|?".indexOf(sb.charAt(pos)) != -1) {
                limit--;
            }
        }
        sb.setLength(limit);
    }
}
