package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64 {

	private static byte[] alphabet;
	private static byte[] decodeTable;
	
	static {
		alphabet = new byte[] {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
				87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
				113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
				43, 47};
		decodeTable = new byte[128];
		
		for (int i = 0; i < alphabet.length; ++i) {
			decodeTable[alphabet[i]] = (byte)i;
		}
	}

	public static String encode(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length << 1);
		encodeChunks(data, 0, data.length, out);
		return new String(out.toByteArray(), "UTF-8");
	}

	// The offset is not used: encoding always starts at index 0.
	private static int encodeChunks(byte[] data, int offset, int length, OutputStream out) throws IOException {
		int remainder = length % 3;
		int fullLength = length - remainder;

		for (int i = 0; i < fullLength; i += 3) {
			int b1 = data[i] & 255;
			int b2 = data[i + 1] & 255;
			int b3 = data[i + 2] & 255;
			out.write(alphabet[b1 >>> 2 & 63]);
			out.write(alphabet[(b1 << 4 | b2 >>> 4) & 63]);
			out.write(alphabet[(b2 << 2 | b3 >>> 6) & 63]);
			out.write(alphabet[b3 & 63]);
		}

		int first;
		int second;
		switch (remainder) {
			case 1:
				first = data[fullLength] & 255;
				int index1 = first >>> 2 & 63;
				int index2 = first << 4 & 63;
				out.write(alphabet[index1]);
				out.write(alphabet[index2]);
				out.write(61);
				out.write(61);
				break;
			case 2:
				first = data[fullLength] & 255;
				second = data[fullLength + 1] & 255;
				int firstIndex = first >>> 2 & 63;
				int secondIndex = (first << 4 | second >>> 4) & 63;
				int thirdIndex = second << 2 & 63;
				out.write(alphabet[firstIndex]);
				out.write(alphabet[secondIndex]);
				out.write(alphabet[thirdIndex]);
				out.write(61);
				break;
			default:
				break;
		}

		return (fullLength / 3 << 2) + (remainder == 0 ? 0 : 4);
	}

	private static boolean isWhitespace(char ch) {
		return ch == 10 || ch == 13 || ch == 9 || ch == 32;
	}

	public static byte[] decode(CharBuffer data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length());
		decodeInto(data, out);
		return out.toByteArray();
	}

	private static int decodeInto(CharBuffer data, OutputStream out) throws IOException {
		int decoded = 0;
		int end = data.length();

		// strip trailing whitespace
		while (end > 0) {
			if (!isWhitespace(data.charAt(end - 1))) {
				break;
			}

			--end;
		}

		// the last four characters are decoded separately because of padding
		int limit = end - 4;
		int pos = skipWhitespace(data, 0, limit);

		while (pos < limit) {
			char ch = data.charAt(pos++);
			byte b1 = decodeTable[ch];
			pos = skipWhitespace(data, pos, limit);
			ch = data.charAt(pos++);
			byte b2 = decodeTable[ch];
			pos = skipWhitespace(data, pos, limit);
			ch = data.charAt(pos++);
			byte b3 = decodeTable[ch];
			pos = skipWhitespace(data, pos, limit);
			ch = data.charAt(pos++);
			byte b4 = decodeTable[ch];
			out.write(b1 << 2 | b2 >> 4);
			out.write(b2 << 4 | b3 >> 2);
			out.write(b3 << 6 | b4);
			pos = skipWhitespace(data, pos, limit);
			decoded += 3;
		}

		int tailCount;
		char c1 = data.charAt(end - 4);
		char c2 = data.charAt(end - 3);
		char c3 = data.charAt(end - 2);
		char c4 = data.charAt(end - 1);
		if (c3 == 61) {
			out.write(decodeTable[c1] << 2 | decodeTable[c2] >> 4);
			tailCount = 1;
		} else if (c4 == 61) {
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];
			out.write(b1 << 2 | b2 >> 4);
			out.write(b2 << 4 | b3 >> 2);
			tailCount = 2;
		} else {
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];
			byte b4 = decodeTable[c4];
			out.write(b1 << 2 | b2 >> 4);
			out.write(b2 << 4 | b3 >> 2);
			out.write(b3 << 6 | b4);
			tailCount = 3;
		}

		return decoded + tailCount;
	}

	private static int skipWhitespace(CharBuffer data, int pos, int limit) {
		while (pos < limit) {
			char ch = data.charAt(pos);
			if (!isWhitespace(ch)) {
				break;
			}

			++pos;
		}

		return pos;
	}

}
