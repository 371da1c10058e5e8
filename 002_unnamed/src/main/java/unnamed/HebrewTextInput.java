/*
 * Configures T9 text input for Hebrew: the constructor sets the name strings, the letter range,
 * the digit-key map and turns automatic case off. charTypeFlags returns 0x1000000 for characters
 * in four Arabic Unicode blocks and leaves all other characters to T9Input.
 */
package unnamed;

public final class HebrewTextInput extends T9Input
{
    private char arabicStart;

    private char arabicEnd;

    private char arabicSupStart;

    private char arabicSupEnd;

    private char presentationAStart;

    private char presentationAEnd;

    private char presentationBStart;

    private char presentationBEnd;

    public HebrewTextInput()
    {
        prefix = "Hebrew";
        initialMode = "\u05d0\u05d1\u05d2";
        suffix = "he";
        // Lower and upper ranges are the same alef-to-tav span, since Hebrew letters have no case.
        lowerStart = '\u05d0';
        lowerEnd = '\u05ea';
        upperStart = '\u05d0';
        upperEnd = '\u05ea';
        // The four pairs bound the Arabic, Arabic Supplement, Arabic Presentation Forms-A and
        // Presentation Forms-B blocks.
        arabicStart = '\u0600';
        arabicEnd = '\u06ff';
        arabicSupStart = '\u0750';
        arabicSupEnd = '\u077f';
        presentationAStart = '\ufb50';
        presentationAEnd = '\ufdff';
        presentationBStart = '\ufe70';
        presentationBEnd = '\ufeff';
        autoCase = false;
        // Row n belongs to digit key n and ends with that digit, so the digit comes after the
        // letters when cycling.
        keyMap = (new char[][] {
            {
                ' ', '0'
            }, {
                '.', ',', '-', '?', '!', '@', '/', ':', '(', ')', '1'
            }, {
                '\u05d3', '\u05d4', '\u05d5', '2'
            }, {
                '\u05d0', '\u05d1', '\u05d2', '3'
            }, {
                '\u05de', '\u05dd', '\u05e0', '\u05df', '4'
            }, {
                '\u05d9', '\u05db', '\u05da', '\u05dc', '5'
            }, {
                '\u05d6', '\u05d7', '\u05d8', '6'
            }, {
                '\u05e8', '\u05e9', '\u05ea', '7'
            }, {
                '\u05e6', '\u05e5', '\u05e7', '8'
            }, {
                '\u05e1', '\u05e2', '\u05e4', '\u05e3', '9'
            }
        });
    }

    public final int charTypeFlags( char c )
    {
        int flags;
        if ( (c < arabicStart || c > arabicEnd) && (c < arabicSupStart || c > arabicSupEnd) && (c < presentationAStart || c > presentationAEnd) && (c < presentationBStart || c > presentationBEnd) )
        {
            flags = super.charTypeFlags( c );
        }
        else
        {
            flags = 0x1000000;
        }
        return flags;
    }
}
