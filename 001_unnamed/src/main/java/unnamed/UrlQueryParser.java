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
		
		byte[] buffer = new byte[remaining];
		int bytePos = 0;
		
		for (;;) {
			int ch = input.charAt(position++);
			
			// '&' or '=' terminates current token
			if (ch == '&' || ch == '=') {
				break;
			}
			
			// '%' indicates hex encoding
			if (ch == '%') {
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
			buffer[bytePos++] = (byte) ch;
			
			if (position >= input.length()) {
				break;
			}
		}
		
		if (bytePos > 0) {
			currentValue = TextUtil2.decodeUtf8(buffer, 0, bytePos);
		}
	}
}
