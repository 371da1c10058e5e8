package unnamed;

/**
 * Keypad key map: the characters each digit key cycles through, the letter ranges of the script
 * and the character classes used for text direction. This base map is the Latin one; other
 * scripts extend it and replace the tables.
 *
 * Attribute codes returned for a key press hold the character in the low 16 bits and the class
 * flags of charTypeFlags above it; 0x8000000 means the key gives no character.
 */
public class T9Input
{
    // Language name shown for the map, the label of its text mode, and its language code.
    public String prefix = "English";

    public String initialMode = "abc";

    public String suffix = "en";

    public char lowerStart = 'a';

    public char lowerEnd = 'z';

    public char upperStart = 'A';

    public char upperEnd = 'Z';

    // True when the script has upper and lower case letters.
    public boolean autoCase = true;

    // Row n lists the characters for key n in cycle order, with the digit last.
    public char[][] keyMap = new char[][] {
        { ' ', '0' },
        { '.', ',', '-', '?', '!', '@', '/', ':', '(', ')', '1' },
        { 'a', 'b', 'c', '2' },
        { 'd', 'e', 'f', '3' },
        { 'g', 'h', 'i', '4' },
        { 'j', 'k', 'l', '5' },
        { 'm', 'n', 'o', '6' },
        { 'p', 'q', 'r', 's', '7' },
        { 't', 'u', 'v', '8' },
        { 'w', 'x', 'y', 'z', '9' }
    };

    /**
     * 0x1000000 for a letter of this map's script, 0x2000000 for a digit, 0 for anything else
     * (spaces, punctuation, other scripts).
     */
    public int charTypeFlags( char c )
    {
        int flags = 0;
        if ( ( c >= lowerStart && c <= lowerEnd ) || ( c >= upperStart && c <= upperEnd ) )
        {
            flags = 0x1000000;
        }
        else if ( c >= '0' && c <= '9' )
        {
            flags = 0x2000000;
        }
        return flags;
    }

    /**
     * Multi-tap: the character for the count-th press of a digit key, cycling through its row.
     */
    public int charAttributes( int key, int count, boolean pending )
    {
        if ( key < '0' || key > '9' )
        {
            return 0x8000000;
        }
        char[] row = keyMap[key - '0'];
        char c = row[( count < 0 ? 0 : count ) % row.length];
        return c | charTypeFlags( c );
    }

    /**
     * Start of a text without a separator: with automatic case the letter comes in upper case,
     * otherwise (numeric entry) the key gives its digit.
     */
    public int keyAttributes( int key, int count, boolean automatic )
    {
        int code;
        if ( automatic )
        {
            code = charAttributes( key, count, false );
            if ( ( code & 0x8000000 ) == 0 && autoCase )
            {
                char c = toUpper( (char) code );
                code = c | charTypeFlags( c );
            }
        }
        else
        {
            code = digitAttributes( key, count, false );
        }
        return code;
    }

    /**
     * Phone-number entry: digits, with '+' on a second press of key 0.
     */
    public int keyAttributesDefault( int key, int count )
    {
        return digitAttributes( key, count, true );
    }

    /**
     * Letters that differ only in case count as the same letter when the script has case.
     */
    public boolean sameLetter( char first, char second )
    {
        boolean same = first == second;
        if ( !same && autoCase )
        {
            same = toUpper( first ) == toUpper( second );
        }
        return same;
    }

    private int digitAttributes( int key, int count, boolean plus )
    {
        if ( key < '0' || key > '9' )
        {
            return 0x8000000;
        }
        char c = (char) key;
        if ( plus && key == '0' && ( count & 1 ) == 1 )
        {
            c = '+';
        }
        return c | charTypeFlags( c );
    }

    private char toUpper( char c )
    {
        if ( c >= lowerStart && c <= lowerEnd && upperStart != lowerStart )
        {
            c = (char) ( c - lowerStart + upperStart );
        }
        return c;
    }
}
