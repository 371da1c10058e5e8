/*
 * Serves localized strings out of one byte bundle. load stores the bundle and reads a big-endian
 * string count from bytes 4 to 7. A table of 4-byte offsets starts at byte 8, and string data
 * follows right after it. A lookup reads an offset from that table, adds the data start and
 * decodes UTF-8 through TextUtil. The decode methods return a marker text instead of throwing when
 * the index is out of range or decoding fails, and the replace helpers substitute text in the
 * decoded characters.
 */
package unnamed;

public final class StringTable {
	private static int stringCount = 0;
	private static int tableOffset = 0;
	private static int dataOffset = 0;
	private static byte[] bundleData;

	/**
	 * For example, a count of 3 puts offsets at bytes 8, 12 and 16 and the data at byte 20. Until
	 * load runs the count is 0, so every lookup returns the out-of-range marker.
	 */
	public static final void load(byte[] bytes) {
		bundleData = bytes;
		stringCount = ((bytes[4] & 255) << 24) + ((bytes[5] & 255) << 16) + ((bytes[6] & 255) << 8) + (bytes[7] & 255);
		tableOffset = 8;
		dataOffset = 8 + (stringCount << 2);
	}
	
	public static final String getString(int strIndex) {
		char[] str = decodeString(strIndex);
		return new String(str);
	}
	
	public static final String getStringReplaced(int strIndex, String from, char[] to) {
		// Decodes the string, then substitutes every occurrence of from with to; from must be
		// non-empty.
		char[] out = decodeString(strIndex), t_out = replaceAllOccurrences(out, from.toCharArray(), to);
		return new String(t_out);
	}
	
	public static final String getStringReplacedWith(int strIndex, String from, String to) {
		return getStringReplaced(strIndex, from, to.toCharArray());
	}
		
	public final static String replaceAll(String str, String pattern, String replace)
    {
		char[] p = pattern.toCharArray();
		char[] r = replace.toCharArray();
		char[] s = str.toCharArray();
		return new String(replaceAllOccurrences(s, p, r));
    }
	
	
	/**
	 * Replacement happens only when both from and to are non-null; otherwise the plain decoded
	 * text is returned.
	 */
	public static final char[] getStringIfPresent(int strIndex, String from, String to) {
		char[] d = decodeString(strIndex);
		
		if (from != null && to != null) {
			d = replaceAllOccurrences(d, from.toCharArray(), to.toCharArray());
		}
		return d;
	}
	
	/**
	 * Suffix characters fill the last positions of the decoded array, so with suffix "ab" and a
	 * result of length 7 they go to indices 5 and 6. A null suffix reserves nothing.
	 */
	public static final char[] getStringWithSuffix(int strIndex, String suffix) {
		char[] d = null;
		int i = suffix == null ? 0 : suffix.length();
		int stringCount_tmp = stringCount;
		byte[] bundleData_tmp = bundleData;

		if (strIndex >= 0 && strIndex < stringCount_tmp) {
			int idx = tableOffset + (strIndex << 2);
            idx = ((bundleData_tmp[idx++] & 255) << 24) + ((bundleData_tmp[idx++] & 255) << 16) + ((bundleData_tmp[idx++] & 255) << 8) + (bundleData_tmp[idx] & 255);
            // Offsets in the table are relative to the start of the data area.
            idx += dataOffset;
			// the decoder reserves room for the suffix at the end of the result
			d = TextUtil.decodeUtf8(bundleData_tmp, idx, i, true);
			// When decoding fails, the suffix is not appended.
			if (d == null) {
				StringBuffer stringBuf = new StringBuffer();
                stringBuf.append("** ");
                stringBuf.append(strIndex);
                stringBuf.append(" bad UTF");
                String badUTF = stringBuf.toString();
                d = badUTF.toCharArray();
			} else {
				i = d.length - i;
				for (int k = 0; suffix != null && k < suffix.length(); k++) {
					d[i++] = suffix.charAt(k);
				}
			}
		} else {
			StringBuffer stringBuf = new StringBuffer();
            stringBuf.append("** ");
            stringBuf.append(strIndex);
            stringBuf.append(" out of range");
            String outOfRange = stringBuf.toString();
            d = outOfRange.toCharArray();
		}
		return d;
	}
	
	/**
	 * A marker text is two asterisks, the index and a reason, for example "** 999 out of range".
	 */
	public static final char[] decodeString(int strIndex) {
		char[] d = null;
		int stringCount_tmp = stringCount;
		byte[] bundleData_tmp = bundleData;
		if (strIndex >= 0 && strIndex < stringCount_tmp) {
			int idx = tableOffset + (strIndex << 2);
            idx = ((bundleData_tmp[idx++] & 255) << 24) + ((bundleData_tmp[idx++] & 255) << 16) + ((bundleData_tmp[idx++] & 255) << 8) + (bundleData_tmp[idx] & 255);
            idx += dataOffset;
			d = TextUtil.decodeUtf8(bundleData_tmp, idx, 0, true);
			if (d == null) {
				StringBuffer string_buffer = new StringBuffer();
                string_buffer.append("** ");
                string_buffer.append(strIndex);
                string_buffer.append(" bad UTF");
                String strBadUTF = string_buffer.toString();
                d = strBadUTF.toCharArray();
			}
		} else {
			StringBuffer string_buffer = new StringBuffer();
            string_buffer.append("** ");
            string_buffer.append(strIndex);
            string_buffer.append(" out of range");
            String outOfRange = string_buffer.toString();
            d = outOfRange.toCharArray();
		}
		return d;
	}
	
	// replaces every occurrence of find in str, one at a time, scanning on after each inserted replacement
	private static char[] replaceAllOccurrences(char[] str, char[] find, char[] replacement) {
		boolean multi_occur = false;
		int occur_start = -1, occur_end = -1, search_from = 0;
		
		// find must not be empty, because find[0] is read. For example, "aXbX" with find "X" and
		// replacement "YY" first becomes "aYYbX", and the search resumes at index 3 to give
		// "aYYbYY". Resuming after the replacement stops a replacement that contains find from
		// being matched again without end.
		do {
			multi_occur = false;
			loop_outer:
			for (int i = search_from; i < str.length && multi_occur == false; i++) {
				if (str[i] == find[0]) {
					int length = find.length;
					occur_start = i;
					occur_end = i;
					// On a partial match, the outer loop simply goes on from the next index.
					for (int j = 0; j < find.length && occur_end < str.length && str[occur_end] == find[j]; j++, occur_end++) {
						length--;
						if (length == 0) {
							multi_occur = true;
							break loop_outer;
						}
					}
				}
			}
			
			if (multi_occur) {
				// occur_end is the index of the last matched character
				char[] new_str = new char[occur_start + replacement.length + (str.length - occur_end - 1)];
				int new_str_idx = 0;
				for (int i = 0; i < occur_start; i++) {
					new_str[new_str_idx++] = str[i];
				}
								
				for (int i = 0; i < replacement.length; i++) {
					new_str[new_str_idx++] = replacement[i];
				}
				
				for (int i = occur_end + 1; i < str.length; i++) {
					new_str[new_str_idx++] = str[i];
				}
			
				str = new_str;
				search_from = occur_start + replacement.length;
			}
		} while (multi_occur == true);

		return str;
	}
}
