package unnamed;

import java.util.Hashtable;

/**
 * Parses URL-encoded query strings into name-value pairs.
 */
public final class UrlQueryParser {
	private StringBuffer input;
	private java.util.Hashtable params;
	private int position;
	private String currentValue;

	/**
	 * Creates a new parser for the given query string.
	 * 
	 * @param query URL-encoded query string (e.g., "name=value&key=data")
	 * @param target Hashtable to store parsed parameters
	 */
	public UrlQueryParser(StringBuffer query, Hashtable target) {
		this.input = query;
		this.params = target;
		
		// Parse immediately on construction
		parse();
	}

	/**
	 * Parses the query string into name-value pairs.
	 * Alternates between reading tokens (key, value, key, value...).
	 */
	public void parse() {
		while (true) {
			if (position >= input.length()) {
				return;
			}
			
			// Read alternating key-value pairs
			parseToken();
			String key = currentValue;
			parseToken();
			String value = currentValue;
			params.put(key, value);
		}
	}

	/**
	 * Parses a single URL-encoded token (key or value).
	 * Handles percent-encoding and plus-to-space conversion.
	 */
	private void parseToken() {
		currentValue = "";
		int remaining = input.length() - position;
		
		if (remaining == 0) {
			return;
		}
		
		byte[] buffer = new byte[remaining * 3];
		int bytePos = 0;
		
		for (;;) {
			int ch = input.charAt(position++);
			
			// '&' or '=' terminates current token
			if (ch == '&' || ch == '=') {
				break;
			}
			
			// '%' indicates hex encoding
			boolean escaped = ch == '%';
			if (ch == '%') {
				if (position + 1 >= input.length()) {
					throw new IllegalArgumentException();
				}
				int hex1 = Character.digit(input.charAt(position), 16);
				if (hex1 < 0) {
					throw new IllegalArgumentException();
				}
				int hex2 = Character.digit(input.charAt(position + 1), 16);
				if (hex2 < 0) {
					throw new IllegalArgumentException();
				}
				ch = (hex1 << 4) + hex2;
				position += 2;
			}
			// '+' means space in query strings
			else if (ch == '+') {
				ch = ' ';
			}
			
			// Store byte
			if (escaped || ch < 0x80) {
				buffer[bytePos++] = (byte) ch;
			} else {
				if (ch >= 0xD800 && ch <= 0xDBFF && position < input.length()
						&& input.charAt(position) >= 0xDC00 && input.charAt(position) <= 0xDFFF) {
					ch = ((ch - 0xD800) << 10) + (input.charAt(position++) - 0xDC00) + 0x10000;
				}
				bytePos = putUtf8(buffer, bytePos, ch);
			}
			
			if (position >= input.length()) {
				break;
			}
		}
		
		if (bytePos > 0) {
			currentValue = EncodingUtil.decodeUtf8(buffer, 0, bytePos);
		}
	}

	private static int putUtf8(byte[] buf, int pos, int cp) {
		if (cp < 0x800) {
			buf[pos++] = (byte) (0xC0 | (cp >> 6));
		} else if (cp < 0x10000) {
			buf[pos++] = (byte) (0xE0 | (cp >> 12));
			buf[pos++] = (byte) (0x80 | ((cp >> 6) & 0x3F));
		} else {
			buf[pos++] = (byte) (0xF0 | (cp >> 18));
			buf[pos++] = (byte) (0x80 | ((cp >> 12) & 0x3F));
			buf[pos++] = (byte) (0x80 | ((cp >> 6) & 0x3F));
		}
		buf[pos++] = (byte) (0x80 | (cp & 0x3F));
		return pos;
	}
}
