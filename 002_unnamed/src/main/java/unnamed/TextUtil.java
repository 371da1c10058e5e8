/*
 * Static text helpers that share fonts and direction flags set by init, which must run before
 * reverseBidiRun because that method uses defaultFont. wrapText splits a TextLayout's chars into
 * at most height lines no wider than width. It records each line's length plus marker bits in
 * lineFlags and the widest line in anchor. When bidi is on it passes each line through
 * reverseBidiRun, which can shape Arabic text and then reorder the line in place. parseFixedPoint,
 * decodeUtf8, getRecordLength and lookupLocalized work on their arguments alone. decodeUtf8
 * returns null rather than throwing on malformed input.
 */
package unnamed;

// Static text helpers: line wrapping with ellipsis and hyphenation,
// bidirectional reordering, fixed-point number parsing, UTF-8 decoding
// and locale name lookup.
public final class TextUtil {
    /**
     * wrapText measures these three dots to reserve room and also writes them into the text of a
     * truncated last line.
     */
    private static final char[] ELLIPSIS = {'.', '.', '.'};
    private static T9Input defaultFont;
    private static T9Input secondaryFont;

    /**
     * Base direction. When false, reverseBidiRun decides per range whether to reorder, by checking
     * whether any char in it is flagged as right-to-left.
     */
    private static boolean rightToLeft;
    private static boolean bidiEnabled;

    /**
     * When the base direction is left-to-right and no secondary font is given, a new T9Input is
     * made, so secondaryFont is not null afterwards.
     */
    public static final void init(final T9Input font, final T9Input secondary, final boolean rtl, final boolean bidi) {
        TextUtil.bidiEnabled = bidi;
        TextUtil.rightToLeft = rtl;
        TextUtil.secondaryFont = secondary;
        TextUtil.defaultFont = font;
        if (!TextUtil.rightToLeft && TextUtil.secondaryFont == null) {
            TextUtil.secondaryFont = new T9Input();
        }
    }

    public static final void wrapText(final TextLayout layout, final TextFont font, final char[] breakChars,
                                      final char[] extraBreakChars, final int height, final int width) {
        // Both are reset before the early returns, so a layout without text, without a font, or
        // with a non-positive size ends with zero lines.
        layout.count = 0;
        layout.anchor = 0;
        if (!layout.hasText() || font == null) {
            return;
        }
        if (height <= 0 || width <= 0) {
            return;
        }
        // These widths are held back from a line so an ellipsis or a hyphen still fits when that
        // line is cut.
        final int ellipsisWidth = font.measureChars(ELLIPSIS);
        final int hyphenWidth = font.getCharWidth('-');
        int lineWidth = 0;
        // lastBreak is the index of the last char kept on the line at the latest break point.
        // breakAfter is true when the break char stays on the line (breakChars) and false when it
        // is dropped (space or extraBreakChars). lineBreak marks a forced break.
        int lastBreak = 0;
        int lineIndex = 0;
        int lineStart = 0;
        boolean breakAt = false;
        boolean breakAfter = false;
        boolean lineBreak = false;
        final char[] chars = layout.chars;
        int i = 0;
        // Wrapping stops once height lines are made. The last of them is cut with an ellipsis
        // inside the loop.
        while (i < chars.length && lineIndex < height) {
            if (lineIndex >= layout.lineFlags.length) {
                layout.ensureCapacity(height);
            }
            if (chars[i] == '\t') {
                chars[i] = ' ';
            }
            // A space is a break point; it is dropped when the line wraps there.
            if (chars[i] == ' ') {
                // The break falls before the space, so the space is left out of the line. The next
                // line then starts at lastBreak + 2, right after it.
                lastBreak = i - 1;
                breakAt = true;
                breakAfter = false;
            }
            // An extra break char forces a new line at once and, like a space, is dropped.
            for (int j = 0; j < extraBreakChars.length; ++j) {
                if (chars[i] == extraBreakChars[j]) {
                    lastBreak = i - 1;
                    breakAt = true;
                    lineBreak = true;
                    breakAfter = false;
                    break;
                }
            }
            // SUB (0x1A) characters are shown as spaces.
            if (chars[i] == 26) {
                chars[i] = ' ';
            }
            if (!lineBreak) {
                // A char that forces a break adds no width, so it cannot also trigger an overflow
                // break.
                lineWidth += font.charsWidthRange(chars, i, 1) + font.getGlyphAdvance(chars[i]);
            }
            if (lineWidth > width || lineBreak) {
                // Last allowed line: i backs up until the line plus the ellipsis fits. When the
                // line overflowed, the ellipsis is written over the text and the loop ends. The
                // tail block after the loop is then skipped because lineIndex equals height.
                if (lineIndex == height - 1) {
                    while ((i - lineStart) >= -1 && font.charsWidthRange(chars, lineStart, i - lineStart + 1) > width - ellipsisWidth) {
                        --i;
                    }
                    int l = i - lineStart + 1;
                    if (lineWidth > width) {
                        // The empty loop clamps off to chars.length, and the subtraction then
                        // keeps all three dots inside the array and not before lineStart. Example:
                        // length 10 and i = 9 give off = 12, then 10, then 7, so dots go to 7, 8
                        // and 9.
                        int off = i + ELLIPSIS.length;
                        for (; off > chars.length; --off) {
                        }
                        off -= ELLIPSIS.length;
                        if (off < lineStart) {
                            off = lineStart;
                        }
                        for (int k = 0; k < ELLIPSIS.length && off < chars.length; ++k, ++off) {
                            chars[off] = ELLIPSIS[k];
                        }
                        l = off - lineStart;
                    }
                    layout.anchor = (short) width;
                    if (bidiEnabled) {
                        reverseBidiRun(chars, lineStart, l);
                    }
                    layout.lineFlags[lineIndex] = (short) l;
                    ++layout.count;
                    ++lineIndex;
                    break;
                }
                // Wraps at the last break point, flagging the length with 0x2000 when the break
                // char was dropped. Example: in "ab cd" where only "ab" fits, the space at 2 sets
                // lastBreak 1, giving length 2 stored as 0x2002, and the next line starts at 3.
                if (breakAt) {
                    final int l = lastBreak - lineStart + 1;
                    if (breakAfter) {
                        layout.lineFlags[lineIndex] = (short) l;
                    } else {
                        layout.lineFlags[lineIndex] = (short) (l | 0x2000);
                    }
                    final int realWidth = font.charsWidthRange(chars, lineStart, l);
                    if (realWidth > layout.anchor) {
                        layout.anchor = (short) realWidth;
                    }
                    if (bidiEnabled) {
                        reverseBidiRun(chars, lineStart, l);
                    }
                    ++layout.count;
                    if (breakAfter) {
                        lineStart = lastBreak + 1;
                    } else {
                        lineStart = lastBreak + 2;
                    }
                    // The chars that overflowed are carried to the new line, so its width starts
                    // from them.
                    lineWidth = font.charsWidthRange(chars, lineStart, i - lineStart + 1);
                } else {
                    // With no break point seen, i backs up until the line plus a hyphen fits, and
                    // the word is split there.
                    while ((i - lineStart) >= 0 && font.charsWidthRange(chars, lineStart, i - lineStart) > width - hyphenWidth) {
                        --i;
                    }
                    layout.anchor = (short) width;
                    // No break point on this line: split the word, leaving room for a hyphen.
                    final int l = i - lineStart;
                    if (bidiEnabled) {
                        reverseBidiRun(chars, lineStart, l);
                    }
                    layout.lineFlags[lineIndex] = (short) l;
                    // 0x1000 marks a split word. No hyphen is written into chars, so the reader of
                    // lineFlags must draw it. Lengths must stay below 4096 to keep clear of both
                    // marker bits.
                    layout.lineFlags[lineIndex] |= 0x1000;
                    ++layout.count;
                    // The char that did not fit starts the next line, and its width starts that
                    // line's count.
                    lineStart = i;
                    lineWidth = font.charsWidthRange(chars, i, 1) + font.getGlyphAdvance(chars[i]);
                }
                ++lineIndex;
                // Next line is the last one: reserve room for the ellipsis if the rest does not fit.
                if (lineIndex == height - 1) {
                    if (font.charsWidthRange(chars, lineStart, chars.length - lineStart) > width) {
                        lineWidth += ellipsisWidth;
                    }
                    if (lineWidth > layout.anchor) {
                        layout.anchor = (short) lineWidth;
                    }
                }
                breakAt = false;
                breakAfter = false;
                lineBreak = false;
            }
            // Checked after the width test, so a break char stays on the current line. The next
            // line starts at lastBreak + 1, right after it.
            for (int j = 0; j < breakChars.length; ++j) {
                if (chars[i] == breakChars[j]) {
                    lastBreak = i;
                    breakAt = true;
                    breakAfter = true;
                    break;
                }
            }
            ++i;
        }
        // Text left after the loop becomes a final line with no marker bits; its width can raise
        // anchor.
        if (lineIndex < height) {
            layout.ensureCapacity(lineIndex + 1);
            final int tailLength = chars.length - lineStart;
            final int lastWidth = font.charsWidthRange(chars, lineStart, tailLength);
            if (lastWidth > layout.anchor) {
                layout.anchor = (short) lastWidth;
            }
            if (bidiEnabled) {
                reverseBidiRun(chars, lineStart, tailLength);
            }
            layout.lineFlags[lineIndex] = (short) tailLength;
            ++layout.count;
        }
    }

    /**
     * Reorders in place and returns the same array. Null, arrays shorter than 2, and calls with
     * bidi off are returned untouched.
     */
    public static final char[] processBidi(final char[] array) {
        if (array == null || array.length < 2 || !TextUtil.bidiEnabled) {
            return array;
        }
        reverseBidiRun(array, 0, array.length);
        return array;
    }

    /**
     * When the default font's suffix is "ar", the range is first run through ArabicShaper and the
     * result is copied back over it.
     */
    public static final void reverseBidiRun(final char[] array, final int offset, final int length) {
        if (defaultFont.suffix.equals("ar")) {
            final char[] segment = new char[length];
            System.arraycopy(array, offset, segment, 0, length);
            final char[] shaped = ArabicShaper.shape(segment);
            System.arraycopy(shaped, 0, array, offset, shaped.length);
        }

        final int end = offset + length;
        int position = offset;
        // The range counts as right-to-left when the base direction says so or when any char in it
        // has defaultFont flag 0x1000000.
        boolean rightToLeft = TextUtil.rightToLeft;
        if (!rightToLeft) {
            for (int i = offset; i < end; ++i) {
                if (defaultFont.charTypeFlags(array[i]) == 0x1000000) {
                    rightToLeft = true;
                    break;
                }
            }
        }
        // Each run begins at a char the secondary font flags (0x1000000, or 0x2000000 with
        // autoCase). It ends before the next char defaultFont flags 0x1000000 or 0x4000000 (or
        // 0x2000000 with autoCase), then is trimmed back to just after the last secondary-flagged
        // char, and is reversed. When the whole-range pass below also runs, each run is reversed
        // twice, so it keeps its inner order: range X Y p q with run p q becomes X Y q p, then p q
        // Y X.
        if (rightToLeft && secondaryFont != null) {
            // Reverse each run that starts with a character flagged by the secondary font.
            while (position < end) {
                int runStart = -1;
                for (int j = position; runStart < 0 && j < end; ++j) {
                    final int charTypeFlags = secondaryFont.charTypeFlags(array[j]);
                    if (charTypeFlags == 0x1000000) {
                        runStart = j;
                    } else if (secondaryFont.autoCase && charTypeFlags == 0x2000000) {
                        runStart = j;
                    }
                }
                // No further run start in the range ends the scan.
                if (runStart < 0) {
                    break;
                }
                int runEnd = end;
                for (int k = runStart + 1; k < end; ++k) {
                    final int charTypeFlags2 = defaultFont.charTypeFlags(array[k]);
                    if (charTypeFlags2 == 0x1000000 || charTypeFlags2 == 0x4000000) {
                        runEnd = k;
                        break;
                    }
                    if (defaultFont.autoCase && charTypeFlags2 == 0x2000000) {
                        runEnd = k;
                        break;
                    }
                }
                for (int l = runEnd - 1; l >= runStart; --l) {
                    final int charTypeFlags3 = secondaryFont.charTypeFlags(array[l]);
                    if (charTypeFlags3 == 0x1000000) {
                        runEnd = l + 1;
                        break;
                    }
                    if (secondaryFont.autoCase && charTypeFlags3 == 0x2000000) {
                        runEnd = l + 1;
                        break;
                    }
                }
                for (int front = runStart, back = runEnd - 1; front < back; ++front, --back) {
                    final char c = array[front];
                    array[front] = array[back];
                    array[back] = c;
                }
                // The search for the next run resumes after this one, so runs never overlap.
                position = runEnd;
            }
        }
        // Reverses the whole range only when it was found right-to-left under a left-to-right
        // base; under a right-to-left base only the runs above are reversed.
        if (rightToLeft && !TextUtil.rightToLeft) {
            // Reverse the whole range and mirror brackets.
            int back = end - 1;
            // front <= back lets the middle char of an odd-length range be mirrored too, since
            // both writes then hit the same index.
            for (int front = offset; front <= back; ++front, --back) {
                final char leftChar = array[front];
                final char rightChar = array[back];
                char mirroredRight;
                switch (rightChar) {
                    case '(': {
                        mirroredRight = ')';
                        break;
                    }
                    case ')': {
                        mirroredRight = '(';
                        break;
                    }
                    case '{': {
                        mirroredRight = '}';
                        break;
                    }
                    case '}': {
                        mirroredRight = '{';
                        break;
                    }
                    case '[': {
                        mirroredRight = ']';
                        break;
                    }
                    case ']': {
                        mirroredRight = '[';
                        break;
                    }
                    default: {
                        mirroredRight = rightChar;
                        break;
                    }
                }
                char mirroredLeft = '\0';
                switch (leftChar) {
                    case '(': {
                        mirroredLeft = ')';
                        break;
                    }
                    case ')': {
                        mirroredLeft = '(';
                        break;
                    }
                    case '{': {
                        mirroredLeft = '}';
                        break;
                    }
                    case '}': {
                        mirroredLeft = '{';
                        break;
                    }
                    case '[': {
                        mirroredLeft = ']';
                        break;
                    }
                    case ']': {
                        mirroredLeft = '[';
                        break;
                    }
                    default: {
                        mirroredLeft = leftChar;
                        break;
                    }
                }
                // The pair is swapped with each side mirrored, so "(a]" becomes "[a)".
                array[front] = mirroredRight;
                array[back] = mirroredLeft;
            }
        }
    }

    /**
     * Parses a signed decimal number into a fixed-point int with six
     * fractional digits. The integer part ends at a dot or a comma; digits
     * after a dot are read up to the end or the next comma.
     */
    public static int parseFixedPoint(final char[] chars, final short end, final int start, final int ignored) {
        int result = 0;
        // The sign is read from index start, the first char of the number.
        final int sign = chars[start];
        final boolean negative = sign == '-';
        int i = negative ? start + 1 : start;
        // Chars up to the first dot, comma or end are added as digits without checking that they
        // are digits.
        while (i < end && chars[i] != '.' && chars[i] != ',') {
            result = result * 10 + (chars[i] - '0');
            ++i;
        }
        // The scale factor from MathUtil.pow10(10, 6) puts the integer part above the six fraction
        // digits added below. An integer part of 0 skips the multiply.
        if (result > 0) {
            result *= MathUtil.pow10(10, 6);
        }
        // The separator is consumed in both cases. Only a dot reads a fraction; a comma ends the
        // number with just the integer part.
        if (i < end && chars[i++] == '.') {
            int fraction = 0;
            int digit = 6;
            // The fraction is always shifted six times, so it is zero-padded and digits past the
            // sixth are ignored. Example: "12.5" gives fraction 500000 and "-0.25" gives -250000.
            while (digit-- > 0) {
                fraction *= 10;
                if (i < end && chars[i] != ',') {
                    fraction += chars[i++] - '0';
                }
            }
            result += fraction;
        }
        return negative ? -result : result;
    }

    /**
     * Decodes a two-byte-length-prefixed UTF-8 string of one- to three-byte sequences. It returns
     * null for any other lead byte, a sequence running past the length, or a bad continuation
     * byte. The result has extra trailing spaces.
     */
    public static char[] decodeUtf8(final byte[] buf, int pos, final int extra, final boolean hasLengthPrefix) {
        int len = 0;
        // The optional leading count only raises the output capacity; the decoded byte count comes
        // from the next two bytes.
        if (hasLengthPrefix) {
            final int hi = buf[pos++] & 0xFF;
            final int lo = buf[pos++] & 0xFF;
            len = (hi << 8) + lo;
        }
        // Big-endian byte count, e.g. bytes 0x01 0x02 give 258.
        final int providedLen = (buf[pos++] & 0xFF) << 8;
        final int providedLenLo = (buf[pos++] & 0xFF);
        int needed = providedLen + providedLenLo;
        if (len < needed) len = needed;
        // Sized by bytes, which is enough because each char takes at least one byte.
        char[] out = new char[len + extra];
        int outPos = 0;
        int relPos = 0;
        while (relPos < needed) {
            final int c = buf[pos + relPos] & 0xFF;
            // The high nibble sets the sequence length: 0 to 7 is one byte, 12 and 13 two, 14
            // three. Continuation bytes (8 to 11) or 15 as a lead byte give null.
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    relPos++;
                    out[outPos++] = (char) c;
                    break;
                case 12:
                case 13: {
                    relPos += 2;
                    if (relPos > needed) return null;
                    final int c2 = buf[pos + relPos - 1];
                    // buf values are sign-extended bytes, but masking with 0xC0 still tests the
                    // top two bits, which must be 10.
                    if ((c2 & 0xC0) != 128) return null;
                    // Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
                    out[outPos++] = (char) (((c & 0x1F) << 6) | (c2 & 0x3F));
                    break;
                }
                case 14: {
                    relPos += 3;
                    if (relPos > needed) return null;
                    final int c1 = buf[pos + relPos - 2];
                    final int c2 = buf[pos + relPos - 1];
                    if ((c1 & 0xC0) != 128 || (c2 & 0xC0) != 128) return null;
                    out[outPos++] = (char) (((c & 0xF) << 12) | ((c1 & 0x3F) << 6) | ((c2 & 0x3F) << 0));
                    break;
                }
                default:
                    return null;
            }
        }
        // When multi-byte sequences gave fewer chars than bytes, the array is cut to outPos +
        // extra.
        if (outPos + extra < out.length) {
            char[] tmp = new char[outPos + extra];
            System.arraycopy(out, 0, tmp, 0, outPos);
            out = tmp;
        }
        // Pads everything after the decoded chars with spaces.
        for (int i = outPos; i < out.length; i++) out[i] = ' ';
        return out;
    }

    /**
     * Reads a big-endian 16-bit length at pos + 2 and adds 4 for the header bytes before the
     * payload. Example: 0x00 0x10 there gives 20.
     */
    public static int getRecordLength(final byte[] buf, final int pos) {
        final int hi = buf[pos + 2] & 0xFF;
        final int lo = buf[pos + 3] & 0xFF;
        return (hi << 8) + lo + 4;
    }

    /**
     * Linear search in localeCodes; the index found picks from the parallel localeNames array.
     * With no match, i equals the codes length and "" is returned unless localeNames is longer. A
     * null suffix never matches.
     */
    public static String lookupLocalized(final String suffix) {
        int i = 0;
        while (i < LocaleNames.localeCodes.length && !LocaleNames.localeCodes[i].equals(suffix)) {
            i++;
        }
        return (LocaleNames.localeNames.length > i) ? LocaleNames.localeNames[i] : "";
    }
}
