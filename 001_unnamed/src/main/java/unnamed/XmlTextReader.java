/*
 * Tokenizes XML from a Reader one character at a time. advance pulls characters from an 8192-char
 * buffer into current, turning \r and \r\n into \n, and every other method works on current.
 * nextToken and nextAttrToken classify the markup ahead as integer codes, while readTagName,
 * readQuotedValue and readTextDecodingEntities append names and decoded text to token. The Reader
 * methods return element text only up to the next '<'. Read and syntax failures, end of input
 * included, surface as IOException thrown unchecked through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class XmlTextReader extends Reader {
    private Reader  r;
    char[]          buffer = new char[8192];
    int             bufferPos;
    int             bufferLen;
    char            current;
    private boolean pendingCr;
    private int     line;
    private int     column;
    CharBuffer      token  = new CharBuffer(128);

    /**
     * Resets the buffer, token and counters for a new reader but leaves current untouched, so
     * advance must run before the first token is examined. A null reader is stored and nothing
     * else changes.
     */
    public final void setInput(Reader reader) {
        r = reader;
        if (reader == null) {
            return;
        }
        bufferPos = 0;
        bufferLen = 0;
        pendingCr = false;
        token.clear();
        line = 0;
        column = 0;
    }

    /**
     * Refills the buffer when it is used up and takes slot 0, leaving bufferPos at 1. A read of 0
     * or -1 throws, so any scan for a delimiter that never arrives ends in an exception instead of
     * looping.
     */
    public final void advance() {
        try {
            if (bufferPos >= bufferLen) {
                bufferLen = r.read(buffer, 0, buffer.length);
                if (bufferLen > buffer.length) {
                    throw new IOException();
                }
                if (bufferLen <= 0) {
                    throw new IOException();
                }
                bufferPos = 1;
                current = buffer[0];
            } else {
                current = buffer[bufferPos++];
            }
            // A \r becomes \n and sets pendingCr; if the next char is \n, the recursive advance
            // replaces it with the one after, so \r\n yields a single \n.
            if (current == '\r') {
                pendingCr = true;
                current = '\n';
            } else if (pendingCr) {
                pendingCr = false;
                if (current == '\n') {
                    advance();
                }
            }
            if (current == '\n') {
                line++;
                column = 0;
            } else {
                column++;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private void skipWhitespace() {
        while (current <= ' ') {
            advance();
        }
    }

    /**
     * Clears token, then appends each character at or below space until current rises above it.
     */
    public final void readName() {
        token.clear();
        while (current <= ' ') {
            token.append(current);
            advance();
        }
    }

    public final void skipUntil(char delim) {
        while (current != delim) {
            advance();
        }
    }

    /**
     * Consumes input until delim has just been read, leaving current on its last char. cnt counts
     * the delim chars matched so far, and after each char it falls back to the longest prefix that
     * still ends there. For "-->" on "--->", cnt goes 1, 2, stays 2 on the third '-', then reaches
     * 3 on '>'.
     */
    private void skipUntilString(String delim) {
        int cnt = 0;
        int len = delim.length();
        while (cnt != len) {
            advance();
            int k = cnt + 1;
            while (k > 0 && (current != delim.charAt(k - 1)
                    || !delim.regionMatches(false, 0, delim, cnt - k + 1, k - 1))) {
                k--;
            }
            cnt = k;
        }
    }

    private void expect(char c) {
        try {
            advance();
            if (current != c) {
                throw new IOException();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private void expectString(String s) throws IOException {
        int len = s.length();
        for (int i = 0; i != len; i++) {
            advance();
            if (current != s.charAt(i)) {
                throw new IOException();
            }
        }
    }

    /**
     * Reads decimal digits from current up to ';', where current stays. result*8 + digit +
     * result*2 is result*10 + digit, so "65;" gives 6, then 65. A non-digit throws.
     */
    private int readNumber() throws IOException {
        int result = 0;
        while (current != ';') {
            int digit = Character.digit(current, 10);
            if (digit < 0) {
                throw new IOException();
            }
            result = result == 0 ? digit : result * 8 + digit + result * 2;
            advance();
        }
        return result;
    }

    /**
     * Always takes current first, then stops before whitespace, '>', '/', '=' or '?', which stays
     * in current.
     */
    public final void readTagName() {
        token.clear();
        do {
            token.append(current);
            advance();
        } while (current > ' ' && current != '>' && current != '/'
                && current != '=' && current != '?');
    }

    /**
     * Needs nextAttrToken to find '=' and then a quote; the value runs to the matching quote, and
     * current ends just past it. normalized true skips the value, while false appends it decoded
     * to token, which is not cleared here.
     */
    public final void readQuotedValue(boolean normalized) {
        try {
            if (nextAttrToken() != 14) {
                throw new IOException();
            }
            char delimiter = current;
            if (delimiter != '\'' && delimiter != '"') {
                throw new IOException();
            }
            advance();
            if (normalized) {
                skipUntil(delimiter);
            } else {
                readTextDecodingEntities(delimiter);
            }
            advance();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Appends text to token until current equals delimiter, replacing each recognised entity with
     * one char; the delimiter is left in current. A code above 65535 keeps only its low 16 bits in
     * the cast.
     */
    public final void readTextDecodingEntities(char delimiter) {
        try {
            while (current != delimiter) {
                char ch;
                if (current == '&') {
                    int len = 1;
                    advance();
                    int code = 0;
                    if (current == '#') {
                        advance();
                        // Hex digits run up to ';': "&#x41;" gives 4, then (4<<4)+1 = 65, appended
                        // as 'A'.
                        if (current == 'x') {
                            advance();
                            while (current != ';') {
                                int digit = Character.digit(current, 16);
                                if (digit < 0) {
                                    throw new IOException();
                                }
                                if (code == 0) {
                                    code = digit;
                                } else {
                                    code = (code << 4) + digit;
                                }
                                advance();
                            }
                        } else {
                            code = readNumber();
                        }
                    } else {

                        // Only the names below are recognised, letter by letter; nbsp maps to a
                        // plain space and ndash to '-', and a matched name must end with ';'.
                        switch (current) {
                            case 'a':
                                advance();
                                if (current == 'm') {
                                    expect('p');
                                    code = '&';
                                } else if (current == 'p') {
                                    expect('o');
                                    expect('s');
                                    code = '\'';
                                }
                                break;
                            case 'l':
                                advance();
                                if (current == 't') {
                                    code = '<';
                                } else if (current == 'a') {
                                    expectString("quo");
                                    code = '\u00ab';
                                }
                                break;
                            case 'd':
                                expect('e');
                                expect('g');
                                code = '\u00b0';
                                break;
                            case 'n':
                                advance();
                                if (current == 'b') {
                                    expect('s');
                                    expect('p');
                                    code = ' ';
                                } else if (current == 'd') {
                                    expect('a');
                                    expect('s');
                                    expect('h');
                                    code = '-';
                                }
                                break;
                            case 'r':
                                advance();
                                if (current == 'e') {
                                    expect('a');
                                    expect('l');
                                    code = '\u211c';
                                } else if (current == 'a') {
                                    expectString("quo");
                                    code = '\u00bb';
                                }
                                break;
                            case 'c':
                                expect('o');
                                expect('p');
                                expect('y');
                                code = '\u00a9';
                                break;
                            case 'g':
                                expect('t');
                                code = '>';
                                break;
                            case 'q':
                                expect('u');
                                expect('o');
                                expect('t');
                                code = '"';
                                break;
                            case 'A':
                                advance();
                                if (current == 't') {
                                    expectString("ilde");
                                    code = '\u00c3';
                                } else {
                                    code = 'A';
                                }
                                break;
                            default:
                                // An unknown name keeps '&' as text, and continue re-enters the
                                // loop on the current letter without advancing, so "&foo" stays
                                // "&foo".
                                code = '&';
                                len = 0;
                                token.append('&');
                                continue;
                        }

                        if (len != 0) {
                            expect(';');
                        }
                    }
                    ch = (char) code;
                } else {
                    ch = current;
                }
                token.append(ch);
                advance();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Skips start tags with their contents, and CDATA sections up to "]]>", until nextToken
     * reports anything else, such as an end tag, and returns there. Self-closing tags are passed
     * over without recursion.
     */
    public final void skipElement() {
        outer:
        while (true) {
            skipUntil('<');
            switch (nextToken()) {
                case 1:
                    while (current != '>') {
                        if (current == '/') {
                            advance();
                            if (current == '>') {
                                // self-closing tag, nothing nested to skip
                                continue outer;
                            }
                        }
                        advance();
                    }
                    // Recursion skips the nested content up to its end tag, and skipUntil('>')
                    // then finishes that tag; nesting depth becomes recursion depth.
                    skipElement();
                    skipUntil('>');
                    break;
                case 5:
                    skipUntilString("]]>");
                    break;
                default:
                    return;
            }
        }
    }

    // Token codes: 1 start tag, 2 end tag, 5 CDATA section, 6 DOCTYPE, 7 text
    public final int nextToken() {
        try {
            while (true) {
                // A '>' from the previous tag is consumed here along with the whitespace after it,
                // which goes to token. If no '<' follows, text is reported with current on its
                // first non-blank char.
                if (current == '>') {
                    advance();
                    readName();
                }
                if (current != '<') {
                    return 7;
                }
                advance();

                switch (current) {
                    case '!':
                        advance();
                        switch (current) {
                            case '[':
                                expectString("CDATA[");
                                return 5;
                            case 'D':
                                expectString("OCTYPE");
                                return 6;
                            case '-':
                                expect('-');
                                // Comments and processing instructions are skipped, and the loop
                                // continues with current on their closing '>'.
                                skipUntilString("-->");
                                break;
                            default:
                                throw new IOException();
                        }
                        break;
                    case '?':
                        skipUntilString("?>");
                        break;
                    case '/':
                        // End tags return with current on '/', and start tags with current on the
                        // first char of the name.
                        return 2;
                    default:
                        return 1;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Skips whitespace, then classifies: '>' gives 10 with current still on it, "/>" gives 11 and
     * "?>" gives 12 with current on their '>'. '=' gives 14 with current on the first char of the
     * value, and anything else gives 13, an attribute name starting at current.
     */
    public final int nextAttrToken() {
        skipWhitespace();
        switch (current) {
            case '>':
                return 10;
            case '/':
                expect('>');
                return 11;
            case '?':
                expect('>');
                return 12;
            case '=':
                advance();
                skipWhitespace();
                return 14;
            default:
                return 13;
        }
    }

    public final int read() {
        if (current != '<') {
            int result = current;
            advance();
            return result;
        } else {
            return -1;
        }
    }

    /**
     * Copies text into buffer from off until len chars are copied or a '<' is reached. It returns
     * -1 only when len is positive and current is already '<'. Entities are not decoded.
     */
    public final int read(char[] buffer, int off, int len) {
        int cnt = off;
        len += off;
        while (cnt < len && current != '<') {
            buffer[cnt++] = current;
            advance();
        }
        return cnt == off && len > off ? -1 : cnt - off;
    }

    public final void close() {
        while (current != '<') {
            advance();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Always throws; the return type only lets callers write throw rethrow(t). The same
        // throwable object is rethrown, so an IOException from the Reader reaches callers
        // unwrapped.
        throw (T) thrown;
    }
}
