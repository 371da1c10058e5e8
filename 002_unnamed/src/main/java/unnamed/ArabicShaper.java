package unnamed;

/**
 * Contextual shaping of Arabic letters: each letter of U+0621..U+064A is replaced by its isolated,
 * final, initial or medial presentation form (U+FE80..U+FEF4), depending on whether it joins the
 * letter before and after it in logical order. The text keeps its length (no ligatures).
 */
public final class ArabicShaper
{
    // For U+0621 + n: the isolated presentation form, or 0 for a character that is not shaped.
    private static final char[] ISOLATED = {
        '\uFE80', '\uFE81', '\uFE83', '\uFE85', '\uFE87', '\uFE89', '\uFE8D', '\uFE8F', '\uFE93', '\uFE95',
        '\uFE99', '\uFE9D', '\uFEA1', '\uFEA5', '\uFEA9', '\uFEAB', '\uFEAD', '\uFEAF', '\uFEB1', '\uFEB5',
        '\uFEB9', '\uFEBD', '\uFEC1', '\uFEC5', '\uFEC9', '\uFECD', 0, 0, 0, 0,
        0, 0, '\uFED1', '\uFED5', '\uFED9', '\uFEDD', '\uFEE1', '\uFEE5', '\uFEE9', '\uFEED',
        '\uFEEF', '\uFEF1'
    };

    // Joining type for U+0621 + n: 0 none, 2 joins the letter before only, 4 joins both sides.
    private static final byte[] JOINING = {
        0, 2, 2, 2, 2, 4, 2, 4, 2, 4,
        4, 4, 4, 4, 2, 2, 2, 2, 4, 4,
        4, 4, 4, 4, 4, 4, 0, 0, 0, 0,
        0, 4, 4, 4, 4, 4, 4, 4, 4, 2,
        2, 4
    };

    private ArabicShaper()
    {
    }

    public static char[] shape( char[] text )
    {
        char[] out = new char[text.length];
        for ( int i = 0; i < text.length; i++ )
        {
            char c = text[i];
            out[i] = c;
            int type = joining( c );
            if ( type == 0 || c == '\u0640' )
            {
                continue;
            }
            int prev = i - 1;
            while ( prev >= 0 && transparent( text[prev] ) )
            {
                prev--;
            }
            int next = i + 1;
            while ( next < text.length && transparent( text[next] ) )
            {
                next++;
            }
            boolean joinsBefore = prev >= 0 && joining( text[prev] ) == 4;
            boolean joinsAfter = type == 4 && next < text.length && joining( text[next] ) != 0;
            char form = ISOLATED[c - '\u0621'];
            if ( joinsBefore && joinsAfter )
            {
                form += 3;
            }
            else if ( joinsAfter )
            {
                form += 2;
            }
            else if ( joinsBefore )
            {
                form += 1;
            }
            out[i] = form;
        }
        return out;
    }

    private static int joining( char c )
    {
        if ( c == '\u0640' )
        {
            // Tatweel joins on both sides and is kept as it is.
            return 4;
        }
        if ( c < '\u0621' || c > '\u064A' )
        {
            return 0;
        }
        return JOINING[c - '\u0621'];
    }

    // Vowel marks do not break the joining of the letters around them.
    private static boolean transparent( char c )
    {
        return c >= '\u064B' && c <= '\u0652';
    }
}
