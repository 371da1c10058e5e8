/*
 * Holds a localized table decoded once by load from a big-endian byte blob. The blob carries a
 * header, digit and letter code tables, number-word pairs, sorted keys with packed value lists,
 * and a run of length-prefixed UTF-8 strings. The strings are decoded into one shared char pool
 * that is indexed by offset and length. getString returns a pooled string wrapped in the current
 * prefix and suffix, and indexOf binary-searches the pool for such a wrapped string. encodeText
 * turns text into a list of codes: letters through letterCodes, and digit runs either spoken as
 * number words by per-language rules or read one digit at a time. Until load runs, the static
 * initializer leaves every table empty, so lookups return -1 or null.
 */
package unnamed;

public final class LocalizedTextTable {

	/**
	 * Shared empty arrays stand in for the tables before load.
	 */
	private static final int[] emptyInts = new int[0];

	private static final short[] emptyShorts = new short[0];

	private static final char[] emptyChars = new char[0];

	private static int readPos;

	private static byte[] data;

	private static int version;

	/**
	 * Must be ascending, because findNumbers binary-searches it. Each key pairs with the
	 * valueRanges entry at the same index.
	 */
	private static int[] keys;

	/**
	 * Each long packs a count in its low 4 bits, followed by that many 8-bit values.
	 */
	private static long[] valueRanges;

	/**
	 * Digit codes as read by lookupDigit. The first (length - 26) / 2 entries are plain forms, and
	 * the same slots shifted by that amount hold the forms used for the last part of a number.
	 */
	private static short[] codes;

	/**
	 * Its last 26 entries hold the codes for A to Z, in order.
	 */
	private static short[] letterCodes;

	/**
	 * numberKeys and numberValues are parallel arrays of the same length. A number found in
	 * numberKeys is spoken as the single code at the same index.
	 */
	private static short[] numberKeys;

	private static short[] numberValues;

	/**
	 * stringOffsets and stringLengths give, for each string index, its start and char count inside
	 * stringPool.
	 */
	private static short[] stringOffsets;

	private static short[] stringLengths;

	private static char[] stringPool;

	/**
	 * This 128-char scratch array is shared by getString and indexOf, which lock on it while they
	 * use it.
	 */
	private static char[] buffer;

	private static char[] prefix;

	private static char[] suffix;

	/**
	 * Chooses the number-word rules in encodeText. When it is null or an unlisted code, digits are
	 * read one at a time.
	 */
	public static String language;

	/**
	 * Reads the header, then each table in blob order, advancing one cursor. Every count and code
	 * is big-endian: counts take 2 bytes, while the version and keys take 4. The number-pair count
	 * is present only when the version is 2 or higher, and otherwise stays 0.
	 */
	public static final void load(byte[] src) {
		int index = 0;
		int b0 = src[index++] & 0xff;
		int b1 = src[index++] & 0xff;
		int b2 = src[index++] & 0xff;
		version = (b0 << 24) + (b1 << 16) + (b2 << 8) + (src[index++] & 0xff);
		int b = src[index++] & 0xff;
		int m = (b << 8) + (src[index++] & 0xff);
		b = src[index++] & 0xff;
		int n = (b << 8) + (src[index++] & 0xff);
		int o = 0;
		if (version >= 2) {
			b = src[index++] & 0xff;
			o = (b << 8) + (src[index++] & 0xff);
		}
		int keyCount = ((src[index++] & 0xff) << 8) + (src[index++] & 0xff);
		int stringCount = ((src[index++] & 0xff) << 8) + (src[index++] & 0xff);
		int poolSize = ((src[index++] & 0xff) << 8) + (src[index++] & 0xff);
		// m and n are reused as loop indexes once they have sized their arrays.
		codes = new short[m];
		for (m = 0; m < codes.length; m++)
			codes[m] = (short) (((src[index++] & 0xff) << 8) + (src[index++] & 0xff));

		letterCodes = new short[n];
		for (n = 0; n < letterCodes.length; n++)
			letterCodes[n] = (short) (((src[index++] & 0xff) << 8) + (src[index++] & 0xff));

		numberKeys = new short[o];
		numberValues = new short[o];
		// All number keys come first in the blob, followed by all number values.
		for (o = 0; o < numberKeys.length; o++)
			numberKeys[o] = (short) (((src[index++] & 0xff) << 8) + (src[index++] & 0xff));

		for (o = 0; o < numberValues.length; o++)
			numberValues[o] = (short) (((src[index++] & 0xff) << 8) + (src[index++] & 0xff));

		keys = new int[keyCount];
		valueRanges = new long[keyCount];
		// Each key record takes 12 bytes: the 4-byte key, then two 4-byte words. The first word
		// becomes the high half of the packed long and the second the low half, masked so its sign
		// does not spread.
		for (o = 0; o < keys.length; o++) {
			int k = src[index++] & 0xff;
			int j = src[index++] & 0xff;
			int i = src[index++] & 0xff;
			int m2 = src[index++] & 0xff;
			keys[o] = (k << 24) + (j << 16) + (i << 8) + m2;
			k = ((src[index++] & 0xff) << 24) + ((src[index++] & 0xff) << 16) + ((src[index++] & 0xff) << 8)
					+ (src[index++] & 0xff);
			j = ((src[index++] & 0xff) << 24) + ((src[index++] & 0xff) << 16) + ((src[index++] & 0xff) << 8)
					+ (src[index++] & 0xff);
			valueRanges[o] = ((long) k << 32) + (j & 0xffffffffL);
		}

		stringOffsets = new short[stringCount];
		stringLengths = new short[stringCount];
		// The pool is sized from the header, and each string's decoded chars start where the
		// previous string's chars end.
		stringPool = new char[poolSize];
		data = src;
		readPos = index;
		int offset = 0;
		// Every string is stored as a 2-byte byte length followed by that many UTF-8 bytes.
		for (int stringIndex = 0; stringIndex < stringCount; stringIndex++) {
			stringOffsets[stringIndex] = (short) offset;
			int outIndex = offset;
			int len = ((data[readPos++] & 0xff) << 8) + (data[readPos++] & 0xff);
			int start = readPos;
			int k = 0;
			int c;
			int next;
			// a malformed sequence ends the string
			decode:
			while (k < len) {
				c = data[start + k] & 0xff;
				// Lead bytes 0x80-0xBF and 0xF0-0xFF match no case and end the string like any
				// other malformed sequence.
				switch (c >> 4)
				{
				// utf_8 three byte
				case 14:
					// Three-byte form: the low 4 bits of the lead byte plus 6 bits from each of
					// the two continuation bytes. A continuation byte must match 10xxxxxx.
					if ((k += 3) > len || (data[(start + k) - 2] & 0xc0) != 128
							|| (data[(start + k) - 1] & 0xc0) != 128) {
						break decode;
					}
					stringPool[outIndex++] = (char) (((c & 0xf) << 12) | ((data[(start + k) - 2] & 0x3f) << 6)
							| (data[(start + k) - 1] & 0x3f));
					break;
				// utf_8 one byte
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					stringPool[outIndex++] = (char) c;
					k++;
					break;
				// utf_8 two byte
				case 12:
				case 13:
					// Two-byte form. For example, C3 A9 gives ((0x03 << 6) | 0x29) = 0xE9.
					if ((k += 2) > len || ((next = data[(start + k) - 1]) & 0xc0) != 128) {
						break decode;
					}
					stringPool[outIndex++] = (char) (((c & 0x1f) << 6) | (next & 0x3f));
					break;
				default:
					break decode;
				}
			}
			// The cursor skips the full byte length even when decoding stopped early, so the next
			// string still starts in the right place.
			readPos += len;
			// The stored length counts decoded chars, not bytes.
			stringLengths[stringIndex] = (short) (outIndex - offset);
			offset += stringLengths[stringIndex];
		}

		// Drops the reference to the blob and marks the cursor unused once every string is in the
		// pool.
		data = null;
		readPos = -1;
	}

	/**
	 * A null argument keeps the current prefix.
	 */
	public static void setPrefix(String p) {
		if (p != null)
			prefix = p.toCharArray();
	}

	public static void setSuffix(String s) {
		if (s != null)
			suffix = s.toCharArray();
	}

	/**
	 * Returns -1 for any index outside the table, including every index before load.
	 */
	public static final int getCode(int i) {
		if (i >= 0 && i < codes.length)
			return codes[i];
		else
			return -1;
	}

	/**
	 * Binary-searches keys for v. On a hit it unpacks the matching long: for example, a packed
	 * value of 0x05072 gives count 2 and returns {7, 5}. It returns null when v is absent or the
	 * table is empty.
	 */
	public static final int[] findNumbers(int v) {
		boolean flag = false;
		int m = -1;
		int i = 0;
		int j = keys.length - 1;
		// An empty table has nothing to search.
		if (j < 0)
			return null;
		for (; !flag && j >= i;) {
			m = (i + j) / 2;
			int k = keys[m];
			if (v == k) {
				flag = true;
				continue;
			}
			if (v < k) {
				j = m - 1;
				continue;
			}
			if (v > k)
				i = m + 1;
		}

		int ai[] = null;
		if (flag) {
			long l = valueRanges[m];
			int i1 = (int) (l & 15L);
			ai = new int[i1];
			l >>= 4;
			for (int j1 = 0; j1 < ai.length; j1++) {
				ai[j1] = (int) (l & 255L);
				l >>= 8;
			}

		}
		return ai;
	}

	public final static int size() {
		return stringOffsets.length;
	}

	/**
	 * Builds prefix + pooled chars + suffix in the shared buffer while holding its lock. It
	 * returns null for an index outside the table.
	 */
	public final static String getString(int i) {
		String s1 = null;
		char ac[] = buffer;
		synchronized (ac) {
			if (i >= 0 && i < stringOffsets.length) {
				int k = 0;
				for (int i1 = 0; i1 < prefix.length; i1++)
					buffer[k++] = prefix[i1];

				int l;
				int j1 = (l = stringOffsets[i]) + stringLengths[i];
				for (int i2 = l; i2 < j1; i2++)
					buffer[k++] = stringPool[i2];

				for (int j = 0; j < suffix.length; j++)
					buffer[k++] = suffix[j];

				s1 = new String(buffer, 0, k);
			}
		}
		return s1;
	}

	// binary search over the sorted string table, ignoring prefix and suffix
	public final static int indexOf(String s) {
		// The search compares only the characters of s between the prefix length and the suffix
		// length from its end. Those characters are not checked against the actual prefix and
		// suffix.
		int k = -1;
		int l = 0;
		int i1 = stringOffsets.length - 1;
		boolean flag = false;
		int j = prefix.length;
		int i2 = s.length() - suffix.length;
		int j1 = i2 - j;
		while (!flag && i1 >= l) {
			k = (l + i1) / 2;
			short word0 = stringOffsets[k];
			int i = 0;
			char ac[] = buffer;
			synchronized (ac) {
				// When the inner part is longer than the shared buffer, a fresh array is used
				// instead.
				char[] chars = j1 > buffer.length ? new char[j1] : buffer;
				s.getChars(j, i2, chars, 0);
				short word1 = stringLengths[k];
				int count = word1 < j1 ? word1 : j1;
				// Compares chars up to the shorter length. If all match, the length difference
				// decides, so with no prefix or suffix, "ab" against a pooled "abc" gives -1 and
				// the search moves to lower indexes.
				for (int pos = 0; pos < count && i == 0;) {
					char c = chars[pos++];
					i = c - stringPool[word0++];
				}

			}
			if (i == 0)
				i += j1 - stringLengths[k];
			if (i == 0)
				flag = true;
			else if (i < 0)
				i1 = k - 1;
			else
				l = k + 1;
		}
		if (!flag)
			k = -1;
		return k;
	}

	/**
	 * Returns null for null or empty text, or when no letter codes are loaded. Characters that are
	 * neither ASCII letters nor digits produce no code.
	 */
	public static int[] encodeText(String text)
	{
		int[] encoded;
		if (text != null && text.length() != 0
				&& letterCodes.length > 0) {
			char[] chars = text.toCharArray();
			encoded = new int[chars.length];

			int charsIndex = 0;

			int encodedIndex = 0;

			while (charsIndex < chars.length) {
				if ((chars[charsIndex] >= 'A' && chars[charsIndex] <= 'Z')
						|| (chars[charsIndex] >= 'a' && chars[charsIndex] <= 'z')) {

					char c = chars[charsIndex];
					short letterCode = -1;
					char upper = c;
					if (c >= 'a' && c <= 'z') {
						upper = (char) (c - 32);
					}
					if (upper >= 'A' && upper <= 'Z') {
						// Letters are case-insensitive: with 30 letter codes, 'c' and 'C' both
						// read index 2 + 4 = 6.
						letterCode = letterCodes[(upper - 65) + letterCodes.length - 26];
					}

					encoded[encodedIndex++] = letterCode;
					charsIndex++;

				} else if (chars[charsIndex] >= '0' && chars[charsIndex] <= '9') {
					int startOfNumber = charsIndex;

					while (charsIndex < chars.length && chars[charsIndex] >= '0' && chars[charsIndex] <= '9') {
						charsIndex++;
					}

					int endOfNumber = charsIndex;

					int length = charsIndex - startOfNumber;

					// only numbers shorter than four digits can be spoken as words
					int parsedNumber = length < 4 ? Integer.parseInt(new String(chars, startOfNumber, length)) : 0;

					// "he" speaks runs of up to 2 digits, and the other listed languages runs of
					// up to 3. For "enuk" and "enus", a 3-digit run qualifies only if its last two
					// digits are 10 or more, or 00, so 315 and 300 are spoken, while 305 is read
					// digit by digit.
					if (language != null && ((language.equals("fr") && length < 4) ||
							(language.equals("he") && length < 3) ||
							(language.equals("ar") && length < 4) ||
							(language.equals("de") && length < 4) ||
							(language.equals("it") && length < 4) ||
							(language.equals("es") && length < 4) ||
							(language.equals("nl") && length < 4) ||
							((language.equals("enuk") || language.equals("enus")) && (length < 3 || (length < 4 && (parsedNumber % 100 >= 10 || parsedNumber % 100 == 0)))))) {

						int number = parsedNumber;

						int hundredsIndex = -1;

						int tensIndex = -1;

						int onesIndex = -1;

						int value = -1;

						int extraIndex = -1;

						int count = 0;

						if (number >= 100) {
							// A number found whole in numberKeys is emitted as one code, and
							// nothing else is added.
							if ((value = findNumberValue(number)) < 0) {
								int tmpHundreds = number / 100 * 100;
								int tmpOnes = number - tmpHundreds;

								// British 300 becomes three codes: the digit 3, a plain 0, and a
								// final 0.
								if (language.equals("enuk") && tmpOnes == 0) {

									hundredsIndex = lookupDigit(tmpHundreds / 100, false);

									tensIndex = lookupDigit(0, false);

									onesIndex = lookupDigit(0, true);

									count++;
									count++;

								} else if ((language.equals("enus") || language.equals("enuk")) && tmpOnes > 0) {

									hundredsIndex = lookupDigit(tmpHundreds / 100, tmpOnes <= 0);

								} else if (language.equals("ar")) {

									// In Arabic, hundreds up to 200 use their own code. Above
									// that, the digit code is followed by an extra code for 100.
									if (!(tmpHundreds > 200)) {

										hundredsIndex = lookupDigit(tmpHundreds, tmpOnes <= 0);

									} else {

										count++;

										hundredsIndex = lookupDigit(tmpHundreds / 100, true);

										extraIndex = lookupDigit(100, tmpOnes <= 0);
									}

								} else {
									hundredsIndex = lookupDigit(tmpHundreds, tmpOnes <= 0);
								}

								count++;

								number = tmpOnes;

								if (tmpOnes == 0) {
									number = -1;
								}

							} else {

								hundredsIndex = value;

								count++;

								number = -1;

							}
						}

						if (number >= 10) {
							// In British English after a hundreds part, the pair lookup is
							// skipped, so the tens are always split.
							if (!language.equals("enuk") || hundredsIndex == -1) {
								value = findNumberValue(number);
							}
							if (value >= 0) {
								tensIndex = value;
								count++;
								number = -1;
							} else {
								int tmpTens = number / 10 * 10;

								// French speaks the 70s and 90s as sixty and eighty plus a rest.
								if (language.equals("fr")) {
									// For example, 75 splits into 60 and a remainder of 15.
									if (number >= 70 && number < 80) {
										tmpTens = 60;
									} else if (number >= 90 && number < 100) {
										tmpTens = 80;
									}
								}

								int tmpOnes = number - tmpTens;

								// British English after hundreds reads the tens as one digit, so
								// 320 gives the codes 3, final 2 and final 0.
								if (language.equals("enuk") && hundredsIndex != -1 && tmpOnes >= 0) {

									tensIndex = lookupDigit(tmpTens / 10, tmpOnes <= 0);

									if (tmpOnes == 0) {
										onesIndex = lookupDigit(0, true);
										count++;
									}

								} else {
									boolean isLast;

									// Arabic always uses the final form for tens, because its tens
									// are placed after its ones.
									if (language.equals("ar")) {
										isLast = true;
									} else {
										isLast = tmpOnes <= 0;
									}

									tensIndex = lookupDigit(tmpTens, isLast);
								}

								count++;

								number = tmpOnes;

								if (tmpOnes == 0) {
									number = -1;
								}

							}
						}

						if (number >= 0) {
							// German uses a numberKeys entry for 1 when tens follow. For 21 that
							// gives the ones code, then lookupDigit(20, false), in that order.
							if (language.equals("de") && tensIndex >= 0 && number == 1) {
								value = findNumberValue(number);
							}
							if (value >= 0) {
								onesIndex = value;
							} else {
								// In Arabic and Dutch the ones come before the tens, so they take
								// the final form only when no tens follow.
								boolean checkCondition = (!language.equals("ar") && !language.equals("nl")) || tensIndex == -1;

								onesIndex = lookupDigit(number, checkCondition);
							}

							count++;
						}

						int[] digitArray = null;
						if (count > 0) {
							// Dutch needs one more slot, for the joining code getCode(11), between
							// the ones and the tens.
							if (language.equals("nl") && onesIndex >= 1 && tensIndex >= 1) {

								digitArray = new int[count + 1];

							} else {

								digitArray = new int[count];

							}

							count = 0;

							if (hundredsIndex >= 0) {
								digitArray[count++] = hundredsIndex;

								if (extraIndex != -1) {
									digitArray[count++] = extraIndex;
								}
							}

							// Arabic, German and Dutch emit hundreds, ones, then tens. Every other
							// language emits hundreds, tens, then ones.
							if (language.equals("ar") || language.equals("de") || language.equals("nl"))
							{
								if (onesIndex >= 0) {
									digitArray[count++] = onesIndex;
								}

								if (language.equals("nl") && onesIndex != -1 && tensIndex != -1) {

									digitArray[count++] = getCode(11);
								}

								if (tensIndex >= 0) {
									digitArray[count] = tensIndex;
								}

							} else {
								if (tensIndex >= 0) {
									digitArray[count++] = tensIndex;
								}

								if (onesIndex >= 0) {
									digitArray[count] = onesIndex;
								}
							}
						}

						count = digitArray.length;

						// grow so that these codes and the characters still to come fit
						if (encoded.length - encodedIndex < count + chars.length - charsIndex) {

							int[] tmpEncodeArray = encoded;

							encoded = new int[count + encodedIndex + chars.length - charsIndex];

							System.arraycopy(tmpEncodeArray, 0, encoded, 0, tmpEncodeArray.length);
						}

						if (digitArray != null) {
							System.arraycopy(digitArray, 0, encoded, encodedIndex, count);

							encodedIndex += count;
						}

					} else {
						// The flag is true only for a digit that is the last character of the
						// whole text, so "a12" gives a plain 1 and a final 2.
						int index = startOfNumber;
						for (; index < chars.length && index < endOfNumber; index++) {
							encoded[encodedIndex++] = lookupDigit(chars[index] - 48,
									index == chars.length - 1);
						}

					}

				} else {
					charsIndex++;
				}
			}
			// Codes can be fewer than chars, since skipped characters and spoken numbers shrink
			// the output, so the result is cut to the used length.
			if (encodedIndex != encoded.length) {
				int[] encodedShort = new int[encodedIndex];
				System.arraycopy(encoded, 0, encodedShort, 0, encodedIndex);
				return encodedShort;
			} else {
				return encoded;
			}
		} else {
			encoded = null;
			return encoded;
		}
	}

	/**
	 * Maps 0-9 to indexes 0-9, multiples of ten from 10 to 90 to 10-18, and multiples of a hundred
	 * from 100 to 900 to 19-27, so 40 reads index 13. A true flag adds (codes.length - 26) / 2.
	 * Other values give -1.
	 */
	private static int lookupDigit(int val, boolean b) {
		boolean invalidDigit = true;
		short digitCode = -1;

		int digitIndex = -1;

		if (val >= 0 && val <= 9) {
			invalidDigit = false;

			digitIndex = val;
		} else if (val >= 10 && val <= 90) {
			invalidDigit = false;

			digitIndex = (val / 10) + 9;
		} else if (val >= 100 && val <= 900) {
			invalidDigit = false;

			digitIndex = (val / 100) + 18;
		}

		if (!invalidDigit) {
			if (b) {
				digitIndex = digitIndex + ((codes.length - 26) / 2);
			}

			digitCode = codes[digitIndex];
		}

		return digitCode;
	}

	/**
	 * Linear scan in which the first matching key wins. Returns -1 when the key is absent.
	 */
	private static int findNumberValue(int tok) {
		int v = -1;
		int n = -1;
		for (int i = 0; i < numberKeys.length; i++) {
			if ((n = (int) numberKeys[i]) != tok)
				continue;
			v = (int) numberValues[i];
			break;
		}

		return v;
	}

	static {
		keys = emptyInts;
		codes = emptyShorts;
		letterCodes = emptyShorts;
		numberKeys = emptyShorts;
		numberValues = emptyShorts;
		stringOffsets = emptyShorts;
		stringLengths = emptyShorts;
		stringPool = emptyChars;
		buffer = new char[128];
		prefix = emptyChars;
		suffix = emptyChars;
	}
}
