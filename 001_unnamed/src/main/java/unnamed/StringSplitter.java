/*
 * Splits a string into tokens at the earliest matching delimiter from a list. nextToken walks a
 * position through the text, and hasMoreTokens checks that position. tokenizeAll runs them twice,
 * once to count and once to fill an array. split and splitAny reuse one shared instance under its
 * lock, so its text and delimiters are overwritten on each call.
 */
package unnamed;

/**
 * Splits strings at any of a set of delimiters.
 */
public final class StringSplitter {

    private static final StringSplitter shared =
            new StringSplitter();

    private String text;
    private String[] delimiters;
    private int position;

    private StringSplitter() {
    }

    public StringSplitter(final String text, final String delim) {
        this.text = text;
        this.delimiters = new String[]{delim};
        this.position = 0;
    }

    private String[] tokenizeAll() {

        // Count the number of tokens.
        this.position = 0;
        // Two passes let the result array be sized exactly without a growable list.
        int tokenCount = 0;
        while (hasMoreTokens()) {
            nextToken();
            tokenCount++;
        }
        // Create a results array.
        this.position = 0;
        String[] tokens = new String[tokenCount];

        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = nextToken();
        }
        return tokens;

    }

    public final boolean hasMoreTokens() {

        if (text != null) {

            // Text left beyond the position always yields a token. A trailing delimiter does not,
            // so "a," gives only "a".
            if (position < text.length()) {
                return true;
            } else {
                // Otherwise look for a delimiter at or after the position.
                for (int i = 0; i < delimiters.length; i++) {
                    int dl = this.text.indexOf(this.delimiters[i], this.position);
                    if (dl != -1) {
                        return true;
                    }
                }

                return false;
            }
        }
        return false;
    }

    public final String nextToken() {

        if (this.position < 0) {
            this.position = 0;
        }
        // Reaching this point with no text left throws, so callers must check hasMoreTokens first.
        if (this.position > (this.text.length() - 1)) {
            throw new IllegalStateException(
                    "StringTokenizer.nextToken() index beyond length of string, no more tokens");
        }
        int delimLen = 0;
        int dl = -1;
        for (int i = 0; i < delimiters.length; i++) {
            int nextDelim = this.text.indexOf(this.delimiters[i], this.position);
            if (nextDelim >= 0) {
                // The earliest delimiter wins. On a tie the one listed first is kept, since a
                // later one must be strictly smaller to replace it.
                if ((dl < 0) || (nextDelim < dl)) {
                    delimLen = delimiters[i].length();
                    dl = nextDelim;
                }
            }
        }
        if (dl == -1) {
            dl = this.text.length();
        }
        String ret = this.text.substring(this.position, dl);
        // Skips past the matched delimiter, so "a,b,,c" with "," yields "a", "b", "", "c".
        this.position = dl + delimLen;
        return ret;
    }

    public static String[] split(final String data,
            final String delim) {
        synchronized (StringSplitter.shared) {
            // Reuse the shared instance.
            StringSplitter st = StringSplitter.shared;
            st.text = data;
            st.delimiters = new String[]{delim};
            // Null or empty data yields a zero-length array.
            return st.tokenizeAll();
        }
    }

    public static synchronized String[] splitAny(final String data,
            final String[] delims) {
        synchronized (StringSplitter.shared) {
            // Reuse the shared instance.
            StringSplitter st = StringSplitter.shared;
            st.text = data;
            st.delimiters = delims;
            return st.tokenizeAll();
        }
    }
    
    /**
     * For example, {"1", "-2"} gives {1, -2}, and a non-numeric entry throws
     * NumberFormatException.
     */
    public static int[] parseInts(final String[] data) {
        int[] ret = new int[data.length];
        for (int i = 0; i < ret.length; i++) {
            // Potential for exception.
            ret[i] = Integer.parseInt(data[i]);
        }
        return ret;
    }
}
